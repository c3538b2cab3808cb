/*
 * Robolectric tests for smaller pieces: parcelable round trips, a field-by-field parcel reader,
 * clipboard clearing, a quad-to-quad transform, date formatting, onboarding pages and view
 * snapshots. The parcel tests write a value with writeToParcel, rewind, and read it back through
 * the type's CREATOR, then compare fields, equality or the marshalled bytes. Each test builds its
 * own inputs. The only shared state a test touches is the default time zone, which the date test
 * changes and then restores in a finally block.
 */
package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * Rewinds to position 0 after writing, because a CREATOR reads from the current position and
     * would otherwise start past the data. Each call obtains a new parcel, so two calls give two
     * independent copies.
     */
    private static Parcel written(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parcelablesReadBackWhatTheyWrite() {
        ParcelableStatus status = new ParcelableStatus(2, new StatusInfo(4, null),
                new BinderParcel(7, null, new StatusInfo(6, null), true, false));
        ParcelableStatus back = ParcelableStatus.CREATOR.createFromParcel(written(status));
        // Comparing the marshalled bytes of the original and its read-back checks that every
        // written field survives, without relying on an equals method.
        assertArrayEquals(written(status).marshall(), written(back).marshall());

        RemoteService.Stub service = new RemoteService.Stub() { };
        BinderParcel session = new BinderParcel(1, service, new StatusInfo(0, null), false, true);
        BinderParcel sessionBack = BinderParcel.CREATOR.createFromParcel(written(session));
        // A stub living in this process reads back as the same object, because Android returns a
        // binder's local interface when one exists.
        assertSame(service, sessionBack.getService());
        assertEquals(session, sessionBack);
        // A binder of another process has no local interface: both read-backs hold proxies to it.
        IBinder remote = new Binder();
        // Two separate read-backs of the same plain Binder must compare equal, even though neither
        // holds a local service object.
        assertEquals(BinderParcel.CREATOR.createFromParcel(written(new BinderParcel(1, remote, new StatusInfo(0, null), false, true))),
                BinderParcel.CREATOR.createFromParcel(written(new BinderParcel(1, remote, new StatusInfo(0, null), false, true))));

        ParcelResult result = ParcelResult.CREATOR.createFromParcel(written(new ParcelResult(5, new ResultData(9))));
        assertEquals(5, result.version);
        assertEquals(9, result.data.version);
    }

    @Test
    public void readerSkipsUnknownFieldsAndRejectsShortParcels() {
        Parcel parcel = Parcel.obtain();
        // Builds a parcel by hand in the reader's field layout. It holds a known int field 1, an
        // unknown field 42 the reader must skip, a string written after a raw header word and a
        // zero placeholder and closed at the position after that placeholder, and a long field 8.
        // Nothing is written for id.
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, 3);
        ParcelWriter.writeInt(parcel, 42, 77);
        parcel.writeInt(0xFFFF0004);
        parcel.writeInt(0);
        int email = parcel.dataPosition();
        parcel.writeString("user@example.com");
        ParcelWriter.finishObjectHeader(parcel, email);
        ParcelWriter.writeHeader(parcel, 8, 8);
        parcel.writeLong(1234L);
        ParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        // The expected list shows field 1 landing in versionCode, the string in email and field 8
        // in expirationTime. Field 42 is ignored, and id stays null because nothing was written
        // for it.
        GoogleSignInAccount account = (GoogleSignInAccount) new GoogleSignInAccountCreator().createFromParcel(parcel);
        assertEquals(Arrays.asList(3, "user@example.com", 1234L, null),
                Arrays.asList(account.versionCode, account.email, account.expirationTime, account.id));

        Parcel shortParcel = written(new ParcelResult(5, new ResultData(9)));
        // Dropping the last 4 bytes leaves fewer bytes than the written object needs, and the
        // reader rejects this with a ParseException instead of reading past the end.
        shortParcel.setDataSize(shortParcel.dataSize() - 4);
        try {
            ParcelResult.CREATOR.createFromParcel(shortParcel);
            fail();
        } catch (ParcelReader.ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Size read is invalid"));
        }
    }

    @Test
    public void copiedPasswordIsClearedOnlyWhileTheClipIsUnchanged() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying sets the clip and schedules an alarm 120000 ms, that is two minutes, ahead on
        // the elapsed-realtime clock. The test hands the alarm's saved intent straight to the
        // receiver instead of waiting for it.
        AppUtils.copyPasswordToClipboard("s3cret", context);
        assertEquals("s3cret", clipboard.getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(120000L, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new ClipboardClearReceiver().onReceive(context, fired);
        assertFalse(clipboard.hasPrimaryClip());

        AppUtils.copyPasswordToClipboard("s3cret", context);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "something else"));
        // The same intent does nothing once the clip holds something else, so the receiver leaves
        // a clip it did not place.
        new ClipboardClearReceiver().onReceive(context, fired);
        assertEquals("something else", clipboard.getText().toString());
    }

    @Test
    public void quadToQuadMapsSourceCornersOntoDestinationCorners() {
        // Source and destination corners, given as x,y pairs in the same corner order.
        float[] s = {0, 0, 4, 1, 5, 6, -1, 3};
        float[] d = {10, 10, 30, 12, 25, 40, 8, 35};
        AppUtils m = AppUtils.quadToQuad(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7]);
        for (int i = 0; i < 8; i += 2) {
            // Applies the matrix to the row vector (x, y, 1): column 2 gives the homogeneous w,
            // and columns 0 and 1 give the unscaled x and y. For the first corner (0,0) this
            // reduces to m20/m22 and m21/m22, which must come to (10,10) within 1e-3.
            float w = s[i] * m.m02 + s[i + 1] * m.m12 + m.m22;
            assertEquals(d[i], (s[i] * m.m00 + s[i + 1] * m.m10 + m.m20) / w, 1e-3);
            assertEquals(d[i + 1], (s[i] * m.m01 + s[i + 1] * m.m11 + m.m21) / w, 1e-3);
        }
    }

    @Test
    public void datesKeepTheirDayAndUnreadableOnesGiveEmptyText() {
        TimeZone zone = TimeZone.getDefault();
        // Berlin is ahead of UTC, so a date that shifts by a day while it is parsed or formatted
        // would show here. The finally block restores the previous default so other tests are not
        // affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("2024-03-05", AppUtils.toIsoDate("05 Mar 2024"));
            // Input in another layout gives empty text rather than an exception, in both
            // formatters.
            assertEquals("", AppUtils.toIsoDate("2024-03-05"));
            assertEquals("Mar 05, 2024", AppUtils.formatCertDate("Tue Mar 05 10:00:00 +0000 2024"));
            assertEquals("", AppUtils.formatCertDate("05.03.2024"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void onboardingPagesShowTheirTitleAndImage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int[] images = {R.drawable.ic_introduction_1, R.drawable.ic_introduction_2plus, R.drawable.ic_introduction_3};
        // The first title is formatted with a name that holds a non-breaking space. Both arrays
        // follow page order and the loop indexes them by page, so it assumes at most three pages.
        String[] titles = {host.getString(R.string.introduction_title_1, "Example\u00A0Vault"),
                host.getString(R.string.introduction_title_hint), host.getString(R.string.introduction_title_3)};
        for (int page = 0; page < OnboardingPageFragment.getPageCount(); page++) {
            OnboardingPageFragment fragment = OnboardingPageFragment.newInstance(page);
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            View view = fragment.getView();
            assertEquals(titles[page], ((TextView) view.findViewById(R.id.heading)).getText().toString());
            // The image is checked by the resource id the shadow recorded when the drawable was
            // created.
            assertEquals(images[page], shadowOf(((ImageView) view.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void viewSnapshotIsAnImageAtTheViewsBounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view);
        activity.setContentView(root);
        // Laying out by hand gives fixed bounds: the child spans (10,5) to (50,25) inside a 200 by
        // 200 root at the origin.
        root.layout(0, 0, 200, 200);
        view.layout(10, 5, 50, 25);
        // The snapshot must be an ImageView at the child's bounds. With the root at the origin,
        // those equal the child's own left, top, right and bottom.
        View snapshot = ViewSnapshots.createViewSnapshot(root, view, root);
        assertTrue(snapshot instanceof ImageView);
        assertEquals(Arrays.asList(10, 5, 50, 25),
                Arrays.asList(snapshot.getLeft(), snapshot.getTop(), snapshot.getRight(), snapshot.getBottom()));
    }
}
