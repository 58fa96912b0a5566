package com.velberia.shiyou.omnisdk.project.web

/**
 * JNI bridge for the page's callNativeMethod. The native library is the one JSImpl.JNI_SO_NAME
 * names at the time of the call; it is loaded once and must export
 * Java_com_velberia_shiyou_omnisdk_project_web_OmniWebJni_nativeCall.
 */
object OmniWebJni {

    private val loadedLibraries = mutableSetOf<String>()

    fun call(methodName: String, methodSignature: String, methodParam: String): String {
        val libraryName = JSImpl.JNI_SO_NAME
        synchronized(loadedLibraries) {
            if (!loadedLibraries.contains(libraryName)) {
                System.loadLibrary(libraryName)
                loadedLibraries.add(libraryName)
            }
        }
        return nativeCall(methodName, methodSignature, methodParam)
    }

    @JvmStatic
    private external fun nativeCall(methodName: String, methodSignature: String, methodParam: String): String
}
