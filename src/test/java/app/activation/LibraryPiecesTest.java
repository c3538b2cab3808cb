package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.media.session.ParcelableVolumeInfo$3;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private static byte[] bytes(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void parcelablesReadBackWhatTheyWrite() {
        // Every field of the status, its session and the session's flags survives the trip.
        ParcelableStatus status = new ParcelableStatus(2, new StatusInfo(4, null),
                new BinderParcel(7, null, new StatusInfo(6, null), true, false));
        ParcelableStatus back = roundTrip(status, ParcelableStatus.CREATOR);
        assertArrayEquals(bytes(status), bytes(back));
        assertEquals(4, back.getStatus().code);

        RemoteService.Stub service = new RemoteService.Stub() { };
        BinderParcel session = new BinderParcel(1, service, new StatusInfo(0, null), false, true);
        BinderParcel sessionBack = roundTrip(session, BinderParcel.CREATOR);
        assertSame(service, sessionBack.getService());
        assertEquals(session, sessionBack);

        ParcelResult result = roundTrip(new ParcelResult(5, new ResultData(9)), ParcelResult.CREATOR);
        assertEquals(5, result.version);
        assertEquals(9, result.data.version);
    }

    @Test
    public void readerSkipsUnknownFieldsAndRejectsShortParcels() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelableVolumeInfo$3.ॱ(parcel);
        ParcelableVolumeInfo$3.ˎ(parcel, 1, 3);
        ParcelableVolumeInfo$3.ˎ(parcel, 42, 77);
        parcel.writeInt(0xFFFF0000 | 4);
        parcel.writeInt(0);
        int email = parcel.dataPosition();
        parcel.writeString("user@example.com");
        ParcelableVolumeInfo$3.ˏ(parcel, email);
        ParcelableVolumeInfo$3.ˋ(parcel, 8, 8);
        parcel.writeLong(1234L);
        ParcelableVolumeInfo$3.ˏ(parcel, start);
        parcel.setDataPosition(0);
        GoogleSignInAccount account = (GoogleSignInAccount) new GoogleSignInAccountCreator().createFromParcel(parcel);
        assertEquals(3, account.versionCode);
        assertEquals("user@example.com", account.email);
        assertEquals(1234L, account.expirationTime);
        assertNull(account.id);

        Parcel shortParcel = Parcel.obtain();
        new ParcelResult(5, new ResultData(9)).writeToParcel(shortParcel, 0);
        shortParcel.setDataSize(shortParcel.dataSize() - 4);
        shortParcel.setDataPosition(0);
        try {
            ParcelResult.CREATOR.createFromParcel(shortParcel);
            fail("a short parcel must fail");
        } catch (ParcelReader.ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Size read is invalid"));
        }
    }

    @Test
    public void rangeResultAcceptsOnlyDigitsZeroToTen() throws Exception {
        assertEquals(10, new RangeResult(1, 10, 0).firstLevel);
        for (int[] bad : new int[][] {{11, 0}, {0, 11}, {-1, 0}, {0, -1}}) {
            try {
                new RangeResult(1, bad[0], bad[1]);
                fail(Arrays.toString(bad));
            } catch (InvalidFormatException expected) {
                assertSame(InvalidFormatException.getInstance(), expected);
            }
        }
    }

    @Test
    public void copiedPasswordIsClearedOnlyWhileTheClipIsUnchanged() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        AppUtils.copyPasswordToClipboard("s3cret", context);
        assertEquals("s3cret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(120000L, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new ClipboardClearReceiver().onReceive(context, fired);
        ClipData cleared = clipboard.getPrimaryClip();
        assertTrue(cleared == null || cleared.getItemCount() == 0
                || cleared.getItemAt(0).getText().length() == 0);

        AppUtils.copyPasswordToClipboard("s3cret", context);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "something else"));
        new ClipboardClearReceiver().onReceive(context, fired);
        assertEquals("something else", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void multiplyMapsSourceCornersOntoDestinationCorners() {
        float[] src = {0, 0, 4, 1, 5, 6, -1, 3};
        float[] dst = {10, 10, 30, 12, 25, 40, 8, 35};
        AppUtils m = AppUtils.multiply(src[0], src[1], src[2], src[3], src[4], src[5], src[6], src[7],
                dst[0], dst[1], dst[2], dst[3], dst[4], dst[5], dst[6], dst[7]);
        for (int i = 0; i < 8; i += 2) {
            float x = src[i], y = src[i + 1];
            float w = x * m.m02 + y * m.m12 + m.m22;
            assertEquals(dst[i], (x * m.m00 + y * m.m10 + m.m20) / w, 1e-3);
            assertEquals(dst[i + 1], (x * m.m01 + y * m.m11 + m.m21) / w, 1e-3);
        }
    }

    @Test
    public void onboardingPagesShowTheirTitleAndImage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int[] images = {R.drawable.ic_introduction_1, R.drawable.ic_introduction_2plus, R.drawable.ic_introduction_3};
        String[] titles = {host.getString(R.string.introduction_title_1, "Example\u00A0Vault"),
                host.getString(R.string.introduction_title_hint), host.getString(R.string.introduction_title_3)};
        for (int page = 0; page < OnboardingPageFragment.getPageCount(); page++) {
            OnboardingPageFragment fragment = OnboardingPageFragment.newInstance(page);
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            ImageView image = fragment.getView().findViewById(R.id.image);
            assertEquals(titles[page], ((TextView) fragment.getView().findViewById(R.id.heading)).getText().toString());
            assertEquals(images[page], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void viewSnapshotIsAnImageAtTheViewsBounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(40, 20));
        activity.setContentView(root);
        root.layout(0, 0, 200, 200);
        view.layout(10, 5, 50, 25);

        View snapshot = ViewSnapshots.createViewSnapshot(root, view, root);
        assertTrue(snapshot instanceof android.widget.ImageView);
        assertEquals(Arrays.asList(10, 5, 50, 25),
                Arrays.asList(snapshot.getLeft(), snapshot.getTop(), snapshot.getRight(), snapshot.getBottom()));
    }

    @Test
    public void mainThreadExecutorRunsOnTheMainLooperWhoeverBuildsIt() throws Exception {
        AtomicReference<MainThreadExecutor> executor = new AtomicReference<>();
        Thread builder = new Thread(() -> {
            Looper.prepare();
            executor.set(new MainThreadExecutor());
        });
        builder.start();
        builder.join();
        AtomicReference<Looper> ranOn = new AtomicReference<>();
        executor.get().execute(() -> ranOn.set(Looper.myLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ranOn.get());
    }
}
