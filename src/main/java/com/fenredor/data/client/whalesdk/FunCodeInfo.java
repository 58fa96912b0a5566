/*
 * Immutable set of four strings that WhaleSDK's onPrivateFunCodeUse and onPublicFunCodeUse copy
 * into a message under these field names.
 */
package com.fenredor.data.client.whalesdk;

public class FunCodeInfo {
    public final String funCode;
    public final String funCodeDesc;
    public final String funCodeType;
    public final String funCodeBatchId;

    public FunCodeInfo(String funCode, String funCodeDesc, String funCodeType, String funCodeBatchId) {
        this.funCode = funCode;
        this.funCodeDesc = funCodeDesc;
        this.funCodeType = funCodeType;
        this.funCodeBatchId = funCodeBatchId;
    }
}
