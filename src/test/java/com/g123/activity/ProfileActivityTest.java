/*
 * Exercises My Profile as opened from the settings list, with the profile kept in the "com.g123"
 * shared preferences: showing a saved profile, editing and saving, clearing fields, cancel,
 * account deletion, picking a photo from the gallery or camera, and the date pickers with their
 * zodiac image. saveProfile seeds the preferences before a test opens the screen, and openProfile
 * launches settings, clears earlier started intents and launches what the first list entry starts.
 * pickSource walks the Change Photo dialog and answers the permission request, returning the
 * intent the screen then starts for a result. picture builds real PNG or JPEG bytes with ImageIO,
 * whose width tells the tests which picture reached the screen.
 */
package com.g123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.g123.R;
import com.g123.host.AppRun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    SharedPreferences prefs;

    @Before
    public void prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the same file is read back after each save or delete.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.g123", 0);
    }

    /** A small picture file's bytes, as a camera or a gallery app hands them over. */
    static byte[] picture(String format, int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black RGB image 30 pixels high; only the width varies, so the gallery picture (40) and
        // the camera picture (60) can be told apart on screen.
        ImageIO.write(new java.awt.image.BufferedImage(width, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /** My Profile, opened from the settings list. */
    static ProfileActivity openProfile() {
        SettingsActivity settings = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        // Clears intents started earlier so that the intent for entry 0 is the one launched.
        SettingsActivityTest.drainStarted();
        return AppRun.launch(SettingsActivityTest.tap(settings, 0));
    }

    static String text(Activity a, int id) {
        // The id must belong to an EditText, or the cast fails.
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    void saveProfile() {
        // The birth date 03/25 gives the aries image, and the anniversary is stored without a
        // year; profile_image holds Base64, with the default flag 0, of the bytes of "jpeg".
        prefs.edit().putString("sender_name", "Ann Lee").putString("sender_email", "ann@example.org")
                .putString("profile_bday", "03/25/1990").putString("profile_anniv", "06/12")
                .putString("profile_image", android.util.Base64.encodeToString("jpeg".getBytes(), 0)).commit();
    }

    @Test
    public void savedProfileIsShownAndAnEditKeepsThePictureAndFillsTheComposeSender() {
        saveProfile();
        // Kept to show that an edit and save writes the picture string back unchanged.
        String image = prefs.getString("profile_image", "");
        ProfileActivity profile = openProfile();
        assertEquals("Ann Lee", text(profile, R.id.profile_name));
        assertEquals("03/25/1990", text(profile, R.id.profile_bday));
        assertEquals("06/12", text(profile, R.id.profile_anniv));
        assertEquals("ann@example.org", text(profile, R.id.profile_email));
        ImageView pic = profile.findViewById(R.id.profile_pic);
        assertNotNull(((BitmapDrawable) pic.getDrawable()).getBitmap());
        // Tapping the photo opens a dialog showing the same Bitmap object enlarged.
        pic.performClick();
        ImageView enlarged = ShadowDialog.getLatestDialog().findViewById(R.id.profilepic);
        assertEquals(((BitmapDrawable) pic.getDrawable()).getBitmap(), ((BitmapDrawable) enlarged.getDrawable()).getBitmap());
        ShadowDialog.getLatestDialog().dismiss();
        ImageView zodiac = profile.findViewById(R.id.zodiac_symbol);
        assertEquals(R.drawable.aries, shadowOf(zodiac.getDrawable()).getCreatedFromResId());
        // Fields are disabled until Edit is tapped.
        assertFalse(profile.findViewById(R.id.profile_name).isEnabled());

        profile.findViewById(R.id.btn_edit).performClick();
        assertTrue(profile.findViewById(R.id.profile_email).isEnabled());
        ((EditText) profile.findViewById(R.id.profile_email)).setText("ann.lee@example.org");
        // Done saves, shows a toast and finishes the screen.
        profile.findViewById(R.id.btn_done).performClick();
        assertEquals("Successfully saved profile details.", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertEquals("ann.lee@example.org", prefs.getString("sender_email", ""));
        assertEquals(image, prefs.getString("profile_image", ""));

        AppRun.server();
        // The compose screen fills its sender fields from the same saved name and email.
        ViewAndSendActivity compose = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ViewAndSendActivity.class)
                .putExtra("cardId", "50002").putExtra("Cat_name", "Birthday"));
        assertEquals("Ann Lee", text(compose, R.id.SenderName_ViewNSendScreen));
        assertEquals("ann.lee@example.org", text(compose, R.id.SenderEmail_ViewNSendScreen));
    }

    /** Taps Change Photo, picks the source, and answers the permission request as the user would. */
    static Intent pickSource(ProfileActivity profile, int item, String granted) {
        profile.findViewById(R.id.edit_pic).performClick();
        // Item 0 of the source dialog is the gallery and item 1 the camera, as the tests use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        String[] asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Only the permission named by granted is reported granted, every other requested one
            // denied.
            results[i] = asked[i].equals(granted) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Also granted on the application, so any later permission check agrees with the reported
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        profile.onRequestPermissionsResult(shadowOf(profile).getLastRequestedPermission().requestCode, asked, results);
        // The screen must have started an activity for a result, or the null result makes .intent
        // throw.
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cameraIsNotOpenedWhenOnlyStorageIsAllowed() {
        // With only image storage allowed, the camera item must start something other than an
        // image capture.
        Intent started = pickSource(openProfile(), 1, "android.permission.READ_MEDIA_IMAGES");
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
    }

    @Test
    public void pictureFromTheGalleryOrTheCameraIsShownAndSaved() throws Exception {
        ProfileActivity profile = openProfile();
        ImageView pic = profile.findViewById(R.id.profile_pic);

        Intent gallery = pickSource(profile, 0, "android.permission.READ_MEDIA_IMAGES");
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Intent get = gallery.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        Uri picked = Uri.parse("content://media.example/images/7");
        // The content URI answers with a 40-pixel-wide PNG when the screen opens it.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture("png", 40)));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(40, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());

        Intent camera = pickSource(profile, 1, "android.permission.CAMERA");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the file named by EXTRA_OUTPUT, so the test writes a 60-pixel-wide
        // JPEG there and returns no data intent.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.write(shot.toPath(), picture("jpg", 60));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The screen reads the shot file and deletes it.
        assertFalse(shot.exists());
        assertEquals(60, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());

        ((EditText) profile.findViewById(R.id.profile_name)).setText("Bo");
        profile.findViewById(R.id.btn_done_header).performClick();
        assertNotEquals("", prefs.getString("profile_image", ""));
    }

    @Test
    public void datePickersHideTheYearStayInThePastAndSetTheZodiac() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.picdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.datePicker1);
        // Months are zero-based, so month 6 is July.
        picker.updateDate(1990, 6, 30);
        // Ticking checkBox1 drops the year: the picker moves to 1900 and its year spinner, the
        // third child of its inner layout, is hidden.
        dialog.findViewById(R.id.checkBox1).performClick();
        assertEquals(1900, picker.getYear());
        View year = ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(2);
        assertEquals(View.GONE, year.getVisibility());
        dialog.findViewById(R.id.done).performClick();
        // Without a year the birthday is written as month/day, and July 30 gives the leo image.
        assertEquals("07/30", text(profile, R.id.profile_bday));
        ImageView zodiac = profile.findViewById(R.id.zodiac_symbol);
        assertEquals(R.drawable.leo, shadowOf(zodiac.getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.picdate_anniv).performClick();
        dialog = ShadowDialog.getLatestDialog();
        picker = dialog.findViewById(R.id.datePicker1);
        Calendar today = Calendar.getInstance();
        // The anniversary picker stops at today, so next year's first of January is clamped to
        // today's year and day.
        picker.updateDate(today.get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        picker.updateDate(2015, 5, 12);
        dialog.findViewById(R.id.done).performClick();
        // The year checkbox is not ticked here, so the anniversary keeps its year.
        assertEquals("06/12/2015", text(profile, R.id.profile_anniv));
    }

    @Test
    public void emptyNameIsRefusedCancelKeepsAndDeleteAsksFirst() {
        saveProfile();
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.btn_edit).performClick();
        // a field's clear button shows while the field has focus and text
        for (int[] field : new int[][] { { R.id.profile_email, R.id.btn_reset_email }, { R.id.profile_name, R.id.btn_reset_name } }) {
            profile.findViewById(field[0]).requestFocus();
            assertEquals(View.VISIBLE, profile.findViewById(field[1]).getVisibility());
            profile.findViewById(field[1]).performClick();
        }
        assertEquals("", text(profile, R.id.profile_name));
        assertEquals("", text(profile, R.id.profile_email));
        // An empty name is refused with a message, the screen stays open and the stored name is
        // untouched.
        profile.findViewById(R.id.btn_done).performClick();
        assertTrue(AppRun.texts(profile).contains("Please enter your name."));
        assertFalse(profile.isFinishing());
        assertEquals("Ann Lee", prefs.getString("sender_name", ""));

        // Cancel finishes without saving the cleared email.
        profile.findViewById(R.id.btn_cancel).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("ann@example.org", prefs.getString("sender_email", ""));

        profile = openProfile();
        profile.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppRun.texts(profile).contains("Are you sure you want to delete this account?"));
        // Answering no leaves the Delete button enabled and the profile stored.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle(50);
        assertTrue(profile.findViewById(R.id.btn_delete).isEnabled());
        assertEquals("Ann Lee", prefs.getString("sender_name", ""));
        profile.findViewById(R.id.btn_delete).performClick();
        // Answering yes removes the profile keys, shows a toast and finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
        assertEquals("Your account is removed successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("sender_name") || prefs.contains("profile_image"));
        assertTrue(profile.isFinishing());
    }
}
