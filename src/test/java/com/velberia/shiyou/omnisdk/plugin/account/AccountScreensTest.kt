/*
 * Drives the SDK's own account screens end to end under a config with no login channel. Each test
 * boots the SDK through AccountSdk (once per sandbox) and gets a fresh game Activity and
 * RecordingNotifier. It calls OmniSDK entry points and shows the OmniAccountMainActivity the SDK
 * started. It taps views found by resource name, then runs the main looper until the notifier or
 * the current fragment shows the expected step. Server calls go to the SdkServer stub, whose
 * recorded requests and sent codes the tests check. Taps go through tap(), which waits past the
 * SDK's 300 ms click guard.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniBindTipsFragment
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniEmailLoginFragment
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniLoginEntryFragment
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniResetPasswordFragment
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniSwitchEntryFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.SdkServer
import java.time.Duration

/** The SDK's own account screens: a config with no login channel (`support` "sg"). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets its own notifier, so events never carry over between tests.
     */
    private val notifier = RecordingNotifier()
    private lateinit var game: Activity

    @Before
    fun setUp() {
        // boot starts the stub server on every call but writes the config and starts the SDK only
        // on the first call in the sandbox; ucChannel false leaves the channel list empty.
        AccountSdk.boot(app, ucChannel = false)
        // gameActivity moves the clock on, resets the stub server, clears the database and
        // registers this notifier before returning a resumed Activity.
        game = AccountSdk.gameActivity(app, notifier)
    }

    @After
    fun tearDown() = OmniSDK.instance.onDestroy(game)

    private fun openLoginPanel(): OmniAccountMainActivity {
        // An empty map asks for the login panel; the account screen is then waited for and shown.
        OmniSDK.instance.login(game, emptyMap())
        return openAccountScreen(game).get().also { panel ->
            assertTrue(panel.currentScreen() is OmniLoginEntryFragment)
            // The entry screen must open with its check box already ticked.
            assertTrue(panel.view<View>("omni_login_entry_fragment_check_box").let { it as android.widget.CheckBox }.isChecked)
        }
    }

    private fun OmniAccountMainActivity.option(label: String) =
        view<View>("omni_login_entry_fragment_account_options_recycler_view").withText(label)!!

    private fun loginAsGuestWithoutUi() {
        // accountType "1", the guest type, logs in with no panel shown.
        OmniSDK.instance.login(game, mapOf("accountType" to "1"))
        waitFor("the guest login") { "login" in notifier.events }
        // Clears the login event so later waits see only new events, then waits past the click
        // guard so the next call is not dropped.
        notifier.events.clear()
        pastTheClickGuard()
    }

    @Test
    fun guestLoginFromThePanelShowsTheBindTipsThenLogsIn() {
        val panel = openLoginPanel()
        assertNotNull(panel.option("Log in with e-mail"))

        tap(panel.option("Play as guest"))
        waitFor("the bind tips") { panel.currentScreen() is OmniBindTipsFragment }
        // Choosing guest play shows the bind tips first; no login is reported until they are
        // passed.
        assertTrue(notifier.events.isEmpty())

        tap(panel.view("omni_bind_tips_fragment_continue_button"))
        waitFor("the login result") { "login" in notifier.events }
        assertTrue(panel.isFinishing)
        // Type 1 marks the guest user, and exactly one device-login request reached the server.
        assertEquals(1, JSONObject(OmniSDK.instance.getUserInfo()!!).getInt("type"))
        assertEquals(1, SdkServer.requests("uout/auth/android/device").size)
    }

    @Test
    fun emailLoginShowsAMalformedAddressWithoutSendingIt() {
        val panel = openLoginPanel()
        tap(panel.option("Log in with e-mail"))
        waitFor("the e-mail login") { panel.currentScreen() is OmniEmailLoginFragment }

        // An address without "@" must raise the toast below and send no e-mail auth request; the
        // same fields with a valid address then log in.
        panel.type("omni_email_login_fragment_username_input_widget", "player.example.com")
        panel.type("omni_email_login_fragment_password_input_widget", "secret1")
        tap(panel.view("omni_email_login_fragment_button"))
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast())
        assertTrue(SdkServer.requests("uout/auth/email").isEmpty())

        panel.type("omni_email_login_fragment_username_input_widget", "player@example.com")
        tap(panel.view("omni_email_login_fragment_button"))
        waitFor("the e-mail login result") { "login" in notifier.events }
        // Type 2 marks the e-mail user.
        assertEquals(2, JSONObject(OmniSDK.instance.getUserInfo()!!).getInt("type"))
    }

    @Test
    fun aRecreatedPanelKeepsItsPlaceInTheFlow() {
        OmniSDK.instance.login(game, emptyMap())
        // The controller is kept so the Activity can be recreated below.
        val screen = openAccountScreen(game)
        tap(screen.get().option("Log in with e-mail"))
        waitFor("the e-mail login") { screen.get().currentScreen() is OmniEmailLoginFragment }

        // recreate rebuilds the Activity as on a configuration change; settle lets the navigation
        // restore before the screen is checked.
        val panel = screen.recreate().get().also { settle() }
        assertTrue(panel.currentScreen() is OmniEmailLoginFragment)
        tap(panel.view("omni_email_login_fragment_back_image_button"))
        waitFor("the way back") { panel.currentScreen() is OmniLoginEntryFragment }
        // The entry screen's header button closes the panel, reported to the game as a LOGIN
        // failure.
        tap(panel.view("omni_login_entry_fragment_header_image_button"))
        waitFor("the cancel") { "failure:LOGIN" in notifier.events }
        assertTrue(panel.isFinishing)
    }

    @Test
    fun resetPasswordThenLogInWithTheNewOne() {
        val email = "reset@example.com"
        OmniSDK.instance.login(game, emptyMap())
        val screen = openAccountScreen(game)
        val panel = screen.get()
        tap(panel.option("Log in with e-mail"))
        waitFor("the e-mail login") { panel.currentScreen() is OmniEmailLoginFragment }
        tap(panel.view("omni_email_login_fragment_forget_password_tv"))
        waitFor("the reset screen") { panel.currentScreen() is OmniResetPasswordFragment }

        panel.type("omni_reset_password_fragment_username_input_widget", email)
        tap(panel.view("omni_reset_password_fragment_get_button"))
        // The stub keeps the code it sent for the address. Waiting for it, then for the disabled
        // GET button, shows that the countdown has begun.
        waitFor("the code") { SdkServer.lastCode(email) != null }
        waitFor("the countdown") { !panel.view<View>("omni_reset_password_fragment_get_button").isEnabled }
        panel.type("omni_reset_password_fragment_code_input_widget", SdkServer.lastCode(email))
        tap(panel.view("omni_reset_password_fragment_next_button"))
        // The new-password fields become visible only after the code step succeeds.
        waitFor("the new password step") {
            panel.view<View>("omni_reset_password_fragment_reset_password_container").visibility == View.VISIBLE
        }
        panel.type("omni_reset_password_fragment_password_input_widget", "newpass1")
        panel.type("omni_reset_password_fragment_confirm_password_input_widget", "newpass1")
        tap(panel.view("omni_reset_password_fragment_reset_button"))
        waitFor("the way back to the e-mail login") { panel.currentScreen() is OmniEmailLoginFragment }
        // the GET button's countdown runs on; it must not touch the closed reset screen, also when
        // the panel comes back to the front after a while in the background
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        screen.start().resume()

        panel.type("omni_email_login_fragment_username_input_widget", email)
        panel.type("omni_email_login_fragment_password_input_widget", "newpass1")
        tap(panel.view("omni_email_login_fragment_button"))
        waitFor("the e-mail login result") { "login" in notifier.events }
        // Exactly one password reset reached the server.
        assertEquals(1, SdkServer.requests("uout/auth/reset_pw").size)
    }

    @Test
    fun bindAccountForAGuestOpensTheBindPanel() {
        // Binding is tested on a guest, so a guest login comes first.
        loginAsGuestWithoutUi()
        OmniSDK.instance.bindAccount(game, emptyMap())
        val panel = openAccountScreen(game).get()
        assertEquals("OmniBindEntryFragment", panel.screenName())
        // Opened straight from bindAccount, the bind screen hides the switch-account link; the
        // next test reaches it from the bind tips, where the link shows.
        assertEquals(View.GONE, panel.view<View>("omni_bind_entry_fragment_switch_account_tv").visibility)

        tap(panel.view("omni_bind_entry_fragment_header_image_button"))
        // The header button cancels binding, reported as a BIND failure.
        waitFor("the bind cancel") { "failure:BIND" in notifier.events }
    }

    @Test
    fun switchAccountIsOfferedFromTheBindPanelAfterTheBindTips() {
        val panel = openLoginPanel()
        tap(panel.option("Play as guest"))
        waitFor("the bind tips") { panel.currentScreen() is OmniBindTipsFragment }
        tap(panel.view("omni_bind_tips_fragment_bind_button"))
        waitFor("the bind panel") { panel.screenName() == "OmniBindEntryFragment" }

        tap(panel.view("omni_bind_entry_fragment_switch_account_tv"))
        // The switch link first asks for confirmation in an AlertDialog; its message is checked
        // before confirming.
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Switching account leaves the current guest account. Continue?",
            warning.findViewById<TextView>(android.R.id.message)!!.text.toString())
        tap(warning.getButton(AlertDialog.BUTTON_POSITIVE))
        // Confirming leads to the switch screen, and its back button returns to the bind screen.
        waitFor("the switch panel") { panel.currentScreen() is OmniSwitchEntryFragment }

        tap(panel.view("omni_switch_entry_fragment_back_image_button"))
        waitFor("the way back") { panel.screenName() == "OmniBindEntryFragment" }
    }

    @Test
    fun loggingOutAGuestWarnsFirst() {
        loginAsGuestWithoutUi()
        OmniSDK.instance.logout(game)
        // A guest logout shows a warning first and is not reported until the dialog is answered.
        waitFor("the warning") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("logout" !in notifier.events)

        // Here the negative button carries on with the logout: the user info becomes null and one
        // logout request is sent.
        tap(warning.getButton(AlertDialog.BUTTON_NEGATIVE))
        waitFor("the logout") { "logout" in notifier.events }
        assertNull(OmniSDK.instance.getUserInfo())
        assertEquals(1, SdkServer.requests("uout/auth/logout").size)
    }

    @Test
    fun closingTheLoginPanelIsACancel() {
        val panel = openLoginPanel()
        tap(panel.view("omni_login_entry_fragment_header_image_button"))
        waitFor("the cancel") { "failure:LOGIN" in notifier.events }
        // A closed panel reports error code 100090.
        assertEquals(100090, notifier.lastError!!.first)
        assertTrue(panel.isFinishing)
    }

    @Test
    fun accountModesOfTheSdkOnlyConfig() {
        // With no login channel, the account and switch modes are 3, and after a guest login the
        // bind mode is 3 as well.
        assertEquals(3, OmniSDK.instance.getAccountMode(game))
        assertEquals(3, OmniSDK.instance.getSwitchAccountMode(game))
        loginAsGuestWithoutUi()
        assertEquals(3, OmniSDK.instance.getBindAccountMode(game))
    }
}
