/*
 * Drives the four permission requesters (all-force or choice-force, each with or without a
 * rationale dialog) against a Robolectric activity. Recorder takes their callbacks and supplies
 * dialog messages that name the list each requester passed. The helpers cover each step: request
 * asks for required CAMERA and optional READ_CONTACTS, answer feeds the system's reply through
 * onRequestPermissionsResult, and tapDialog presses a rationale button. The state is read back
 * from the activity shadow's last permission prompt and its started-for-result intents. Whether
 * the package manager would show a rationale decides between asking again and sending the user to
 * the app's settings screen.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogFragment;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogParams;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.AllForceNotDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.AllForceWithDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.ChoiceForceNotDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.ChoiceForceWithDialogDPApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestersTest {
    /**
     * Request code of the system prompt. SETTINGS_CODE is the code the requesters use to open the
     * settings screen, and onActivityResult is matched against it.
     */
    private static final int CODE = 11;
    private static final int SETTINGS_CODE = 12;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** Takes every requester's callbacks. */
    static class Recorder implements AllForceNotDialogDPApi.Result, AllForceWithDialogDPApi.Result,
            ChoiceForceNotDialogDPApi.Result, ChoiceForceWithDialogDPApi.Result {
        /**
         * Only onResult and canCelAndGotoGame are recorded, in call order. The two content methods
         * just return text, so the dialog message shows which permissions the requester passed.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onResult(List<String> grantList, List<String> denyList) {
            events.add("result " + grantList + " " + denyList);
        }

        @Override
        public String showRequireContent(List<String> denyList) {
            // Its return value becomes the rationale dialog's message, for example "require
            // [android.permission.CAMERA]" when only CAMERA still needs asking.
            return "require " + denyList;
        }

        @Override
        public String showGotoSettingContent(List<String> gotoToSettingList) {
            // Gives the message of the dialog shown before opening settings, for example "settings
            // [android.permission.CAMERA]".
            return "settings " + gotoToSettingList;
        }

        @Override
        public void canCelAndGotoGame() {
            events.add("cancel");
        }
    }

    private Activity activity;
    private ShadowActivity shadow;
    private Recorder recorder;

    @Before
    public void setUp() {
        // Also called from create, so each requester gets a fresh activity whose shadow holds no
        // earlier prompt or started intent.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /** A new requester with its own host activity, as each screen has one. */
    private DPApi create(int kind) {
        // Kinds 0 to 2 pick one requester each; any other value gives the choice-force dialog
        // requester. The recorder is replaced too, so events from an earlier round never count.
        setUp();
        recorder = new Recorder();
        switch (kind) {
            case 0: AllForceNotDialogDPApi a = new AllForceNotDialogDPApi(); a.setResult(recorder); return a;
            case 1: AllForceWithDialogDPApi b = new AllForceWithDialogDPApi(); b.setResult(recorder); return b;
            case 2: ChoiceForceNotDialogDPApi c = new ChoiceForceNotDialogDPApi(); c.setResult(recorder); return c;
            default: ChoiceForceWithDialogDPApi d = new ChoiceForceWithDialogDPApi(); d.setResult(recorder); return d;
        }
    }

    /**
     * Kinds 1 and 3 show a rationale dialog before prompting again or opening settings. The other
     * two act at once.
     */
    private static boolean hasDialog(int kind) {
        return kind == 1 || kind == 3;
    }

    /** Required CAMERA, optional READ_CONTACTS (both required for the all-force requesters). */
    private void request(DPApi api, android.content.Context context) {
        // New ArrayLists give the requester modifiable lists rather than the fixed-size view
        // Arrays.asList returns. Idling the main looper runs any work the request posts, such as
        // showing a dialog.
        api.request(context, new ArrayList<>(Arrays.asList(CAMERA)), new ArrayList<>(Arrays.asList(READ_CONTACTS)), CODE, SETTINGS_CODE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(DPApi api, int camera, int contacts) {
        // The answer lists CAMERA, then READ_CONTACTS, the same order assertPrompted expects, and
        // is always delivered for this test's activity.
        api.onRequestPermissionsResult(activity, CODE, new String[]{CAMERA, READ_CONTACTS}, new int[]{camera, contacts});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPrompted() {
        // Both permissions go into one prompt, whatever the kind, including the choice-force kinds
        // where READ_CONTACTS is optional.
        ShadowActivity.PermissionsRequest prompt = shadow.getLastRequestedPermission();
        assertEquals(CODE, prompt.requestCode);
        assertArrayEquals(new String[]{CAMERA, READ_CONTACTS}, prompt.requestedPermissions);
    }

    private void rationale(String permission, boolean show) {
        // Decides what a denial means. True makes it look temporary, so the requester asks again.
        // False after a denial makes it look permanent, so the requester takes the settings route.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    /** Checks the message of the showing rationale dialog and taps one of its buttons. */
    private void tapDialog(String message, int button) {
        // Robolectric keeps the latest shown alert dialog. Idling after the click lets the work
        // the button posts run before the caller checks anything.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allForceNotDialogRound() {
        DPApi api = create(0);
        request(api, activity);
        assertPrompted();
        answer(api, GRANTED, GRANTED);
        assertEquals(Arrays.asList("result [android.permission.CAMERA, android.permission.READ_CONTACTS] []"), recorder.events);
    }

    @Test
    public void allForceWithDialogRound() {
        DPApi api = create(1);
        // Rationale is set before the request, so the dialog requester explains first and prompts
        // only after the positive tap.
        rationale(CAMERA, true);
        request(api, activity);
        assertNull(shadow.getLastRequestedPermission());
        tapDialog("require [android.permission.CAMERA]", DialogInterface.BUTTON_POSITIVE);
        assertPrompted();
        answer(api, GRANTED, GRANTED);
        // All granted gives exactly one result and no cancel.
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void choiceForceNotDialogRoundEndsWhenOnlyOptionalDenied() {
        DPApi api = create(2);
        request(api, activity);
        assertPrompted();
        // A choice-force requester ends the round when only the optional permission is denied,
        // putting it in the deny list.
        answer(api, GRANTED, DENIED);
        assertEquals(Arrays.asList("result [android.permission.CAMERA] [android.permission.READ_CONTACTS]"), recorder.events);
    }

    @Test
    public void choiceForceWithDialogRoundAndCancel() {
        DPApi api = create(3);
        request(api, activity);
        assertPrompted();
        // Rationale is set only after the first prompt, so denying the required CAMERA brings up
        // the require dialog. Its negative button ends the round through canCelAndGotoGame instead
        // of onResult.
        rationale(CAMERA, true);
        answer(api, DENIED, GRANTED);
        tapDialog("require [android.permission.CAMERA]", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("cancel"), recorder.events);

        api = create(3);
        request(api, activity);
        // On a second round, required granted and optional denied gives a plain result without any
        // dialog.
        answer(api, GRANTED, DENIED);
        assertEquals(Arrays.asList("result [android.permission.CAMERA] [android.permission.READ_CONTACTS]"), recorder.events);
    }

    @Test
    public void grantedAlreadyOrNoActivityAnswersAtOnce() {
        // Permissions already granted are answered without any prompt, for every kind.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_CONTACTS);
        for (int kind = 0; kind < 4; kind++) {
            DPApi api = create(kind);
            request(api, activity);
            assertEquals(Arrays.asList("result [android.permission.CAMERA, android.permission.READ_CONTACTS] []"), recorder.events);
        }
        assertNull(shadow.getLastRequestedPermission());

        // With the application context there is no activity to prompt from. Every kind, all-force
        // included, answers at once with the current states: here CAMERA granted and READ_CONTACTS
        // denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_CONTACTS);
        for (int kind = 0; kind < 4; kind++) {
            DPApi api = create(kind);
            request(api, RuntimeEnvironment.getApplication());
            assertEquals(Arrays.asList("result [android.permission.CAMERA] [android.permission.READ_CONTACTS]"), recorder.events);
        }
        assertNull(shadow.getLastRequestedPermission());
    }

    @Test
    public void deniedThatCanBePromptedIsAskedAgain() {
        // For each kind, a denied CAMERA that can still be prompted leads to a new prompt and no
        // result. The dialog kinds keep the first prompt as the last one until their require
        // dialog gets a positive tap.
        for (int kind = 0; kind < 4; kind++) {
            DPApi api = create(kind);
            request(api, activity);
            ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
            rationale(CAMERA, true);
            answer(api, DENIED, GRANTED);
            if (hasDialog(kind)) {
                assertSame(first, shadow.getLastRequestedPermission());
                tapDialog("require [android.permission.CAMERA]", DialogInterface.BUTTON_POSITIVE);
            }
            assertNotSame(first, shadow.getLastRequestedPermission());
            assertPrompted();
            assertEquals(new ArrayList<String>(), recorder.events);
            // Resets rationale so the next kind starts from the default.
            rationale(CAMERA, false);
        }
    }

    @Test
    public void permanentDenialGoesToSettingsAndBack() {
        for (int kind = 0; kind < 4; kind++) {
            DPApi api = create(kind);
            request(api, activity);
            // Requesting permissions starts the system prompt for result with CODE, so that entry
            // is taken off first; the next entry can then only be the settings screen.
            assertEquals(CODE, shadow.getNextStartedActivityForResult().requestCode);
            answer(api, DENIED, GRANTED);
            // Without rationale the denial counts as permanent. The dialog kinds open nothing
            // until the settings dialog's positive tap; the others open settings at once.
            if (hasDialog(kind)) {
                assertNull(shadow.getNextStartedActivityForResult());
                tapDialog("settings [android.permission.CAMERA]", DialogInterface.BUTTON_POSITIVE);
            }
            ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
            assertEquals(SETTINGS_CODE, settings.requestCode);

            // The user grants CAMERA in settings; the states are read on return.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
            // The result code does not matter, because the states are read again on return. CAMERA
            // now lands in the grant list. READ_CONTACTS was granted in the answer but not on the
            // device, so it lands in the deny list.
            api.onActivityResult(activity, SETTINGS_CODE, Activity.RESULT_CANCELED, null);
            assertEquals(Arrays.asList("result [android.permission.CAMERA] [android.permission.READ_CONTACTS]"), recorder.events);
            // Denies CAMERA again so the next kind's request starts with it denied.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        }
    }

    @Test
    public void onlyOneRationaleDialogAtATime() {
        final List<String> clicks = new ArrayList<>();
        // Two dialogs are shown back to back. Only the first stays, so the latest dialog carries
        // "first" and a tap runs only its listener.
        for (String message : new String[]{"first", "second"}) {
            DPDialogParams params = new DPDialogParams();
            params.canCancel = false;
            params.message = message;
            params.okContent = "ok";
            params.cancelContent = "";
            params.clickListener = (dialog, which) -> clicks.add(message);
            DPUtils.showDialog(activity, params);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // An empty label hides its button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        tapDialog("first", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("first"), clicks);
    }

    @Test
    public void rationaleDialogRecreatedWithItsScreenCloses() {
        // A controller is kept, not just the activity, so the screen can be recreated.
        org.robolectric.android.controller.ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        DPDialogParams params = new DPDialogParams();
        params.message = "require";
        params.okContent = "ok";
        DPUtils.showDialog(screen.get(), params);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the device rebuilds the screen and the fragment, which has no params of its own.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getFragmentManager().findFragmentByTag(DPDialogFragment.TAG));
    }
}
