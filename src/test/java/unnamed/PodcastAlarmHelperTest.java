/*
 * Checks the helper's static routines one at a time under Robolectric. The areas covered are
 * parcel field readers against parcels written in the same layout, stats-to-JSON conversion, touch
 * dispatch and scroll-view lookup in a small view tree, and tag and z-order calls. The remaining
 * tests cover enum, path and map utilities, close handling, request codes, the feature check and
 * type objects. Tests that change static state of the helper or of FeatureFlags either set it
 * first or restore it in a finally block, since those values outlive a single test. The nested
 * ListeningFrame and Scroller are minimal views that record touch callbacks and expose a
 * switchable scroll flag.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.maepcall.callprototype.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kotlin.jvm.internal.Reflection;

import livekit.org.webrtc.RTCStats;
import livekit.org.webrtc.RTCStatsReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PodcastAlarmHelperTest {
   // Writes a field as its header with the size in a following int, then the payload.
   private static void field(Parcel parcel, int id, Consumer<Parcel> payload) {
      parcel.writeInt(0xFFFF0000 | id);
      int sizeAt = parcel.dataPosition();
      parcel.writeInt(0);
      payload.accept(parcel);
      int end = parcel.dataPosition();
      // Returning to sizeAt overwrites the placeholder, and restoring end keeps later writes after
      // the payload.
      parcel.setDataPosition(sizeAt);
      parcel.writeInt(end - sizeAt - 4);
      parcel.setDataPosition(end);
   }

   @Test
   public void parcelFieldsReadBackInOrder() {
      Parcel parcel = Parcel.obtain();
      // An outer object with id 0x4F45 holds seven fields. Each reader is given its field's header
      // and has to consume exactly that field's payload.
      field(parcel, 0x4F45, object -> {
         field(object, 1, p -> p.writeInt(7));
         field(object, 2, p -> p.writeInt(2));
         field(object, 3, p -> p.writeString("hi"));
         field(object, 4, p -> new Point(1, 2).writeToParcel(p, 0));
         field(object, 5, p -> p.writeTypedArray(new Point[]{new Point(3, 4)}, 0));
         field(object, 6, p -> p.writeLong(9L));
         field(object, 7, p -> { });
      });
      parcel.setDataPosition(0);

      // readObjectHeader returns the position where the object ends, here the end of the data.
      int end = PodcastAlarmHelper.readObjectHeader(parcel);
      assertEquals(parcel.dataSize(), end);
      assertEquals(7, PodcastAlarmHelper.readInt(parcel, parcel.readInt()));
      // Field 2 holds the int 2, which reads back as true.
      assertTrue(PodcastAlarmHelper.readBoolean(parcel, parcel.readInt()));
      assertEquals("hi", PodcastAlarmHelper.readString(parcel, parcel.readInt()));
      assertEquals(new Point(1, 2), PodcastAlarmHelper.readParcelable(parcel, parcel.readInt(), Point.CREATOR));
      assertArrayEquals(new Point[]{new Point(3, 4)}, PodcastAlarmHelper.readTypedArray(parcel, parcel.readInt(), Point.CREATOR));
      // skipField moves past the long without reading it.
      PodcastAlarmHelper.skipField(parcel, parcel.readInt());
      // A field with an empty payload reads as a null string.
      assertNull(PodcastAlarmHelper.readString(parcel, parcel.readInt()));
      // The reads consumed every field exactly up to end, so no overread is reported.
      PodcastAlarmHelper.checkNoOverread(parcel, end);
   }

   @Test
   public void parcelReadersRejectBadSizesAndHeaders() {
      Parcel parcel = Parcel.obtain();
      // Without 0xFFFF in the upper half, the size is taken from that half: 100 bytes from start 4
      // would end at 104, past the 4 bytes written.
      parcel.writeInt((100 << 16) | 0x4F45);
      parcel.setDataPosition(0);
      assertTrue(assertThrows(ParcelReadException.class, () -> PodcastAlarmHelper.readObjectHeader(parcel)).getMessage().startsWith("Size read is invalid start=4 end=104"));
      parcel.setDataPosition(0);
      // A header of size 4 with id 0x1234 is not an object header, so the id check fails.
      parcel.writeInt(0x00041234);
      parcel.setDataPosition(0);
      assertTrue(assertThrows(ParcelReadException.class, () -> PodcastAlarmHelper.readObjectHeader(parcel)).getMessage().startsWith("Expected object header. Got 0x41234"));
      // An int field whose header claims 8 bytes is rejected, since an int takes 4.
      assertTrue(assertThrows(ParcelReadException.class, () -> PodcastAlarmHelper.readInt(parcel, 0x00080001)).getMessage().startsWith("Expected size 4 got 8 (0x8)"));
      assertTrue(assertThrows(ParcelReadException.class, () -> PodcastAlarmHelper.checkNoOverread(parcel, 99)).getMessage().startsWith("Overread allowed size end=99"));
   }

   @Test
   public void statsReportBecomesJson() {
      Map<String, Object> members = new LinkedHashMap<>();
      members.put("k", 1);
      members.put("codecs", new Object[]{"opus", true});
      members.put("nested", Map.of("s", "v"));
      Map<String, RTCStats> stats = new LinkedHashMap<>();
      // In the JSON, timestamps are divided by 1000, so 1500000 becomes 1500.0 and 2000 becomes
      // 2.0. Each entry becomes an [id, object] pair in map order, with timestamp, type and id
      // ahead of the members, and arrays and nested maps become JSON arrays and objects.
      stats.put("x", new RTCStats(1500000L, "t", "x", members));
      stats.put("y", new RTCStats(2000L, "u", "y", Map.of()));
      assertEquals("[[\"x\",{\"timestamp\":1500.0,\"type\":\"t\",\"id\":\"x\",\"k\":1,\"codecs\":[\"opus\",true],\"nested\":{\"s\":\"v\"}}],"
            + "[\"y\",{\"timestamp\":2.0,\"type\":\"u\",\"id\":\"y\"}]]", PodcastAlarmHelper.statsReportToJson(new RTCStatsReport(0L, stats)));

      StringBuilder json = new StringBuilder();
      PodcastAlarmHelper.appendJsonValue(json, Map.of(1, "bad key"));
      assertEquals("{\"", json.toString());
   }

   /**
    * Root view that records each callback together with the id of the group it was handed.
    */
   static final class ListeningFrame extends FrameLayout implements TouchListener {
      final List<String> calls = new ArrayList<>();

      ListeningFrame(Context context) {
         super(context);
      }

      @Override
      public void onTouch(ViewGroup group, MotionEvent event) {
         calls.add("touch " + group.getId());
      }

      @Override
      public void onTouchEnd(ViewGroup group, MotionEvent event) {
         calls.add("end " + group.getId());
      }
   }

   /**
    * Horizontal scroll view whose scroll flag the test can switch off.
    */
   static final class Scroller extends HorizontalScrollView implements ScrollableView {
      boolean enabled = true;

      Scroller(Context context) {
         super(context);
      }

      @Override
      public boolean getScrollEnabled() {
         return enabled;
      }
   }

   @Test
   public void touchesReachTheNearestListenerAndScrollViewsAreFoundUnderThem() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      ListeningFrame root = new ListeningFrame(activity);
      LinearLayout row = new LinearLayout(activity);
      row.setId(5);
      Scroller scroller = new Scroller(activity);
      scroller.setNestedScrollingEnabled(true);
      row.addView(scroller, new LinearLayout.LayoutParams(100, 100));
      root.addView(row);
      activity.setContentView(root);
      shadowOf(activity.getMainLooper()).idle();

      // The window's title bar puts the content 56 pixels down.
      MotionEvent inside = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 50f, 100f, 0);
      // Both calls walk up from the row to the listening root and pass the row along, so the id
      // reported is 5.
      PodcastAlarmHelper.dispatchTouchToListener(row, inside);
      PodcastAlarmHelper.dispatchTouchEnd(row, inside);
      assertEquals(List.of("touch 5", "end 5"), root.calls);
      // A detached view has no listener above it, and the call returns without throwing.
      PodcastAlarmHelper.dispatchTouchToListener(new LinearLayout(activity), inside);

      // The point (50, 100) lies over the 100-pixel-wide scroller once the 56-pixel offset is
      // taken off, so the scroller is found. An x of 150 is past its width, and a disabled
      // scroller is passed over.
      assertSame(scroller, PodcastAlarmHelper.findScrollViewAt(root, inside, false));
      // With the flag true, the scroller passed as the starting view is not returned.
      assertNull(PodcastAlarmHelper.findScrollViewAt(scroller, inside, true));
      assertNull(PodcastAlarmHelper.findScrollViewAt(root, MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 150f, 100f, 0), false));
      scroller.enabled = false;
      assertNull(PodcastAlarmHelper.findScrollViewAt(root, inside, false));
   }

   @Test
   public void interactionTagFollowsTheFlag() {
      View view = new View(RuntimeEnvironment.getApplication());
      // With the flag off, no tag is written at all.
      PodcastAlarmHelper.applyInteractionTag(view, InteractionMode.values()[2], Visibility.VISIBLE);
      assertNull(view.getTag(R.id.important_for_interaction));
      // The global flag is restored in finally so later tests see it off.
      FeatureFlags.current.syncAndroidClipBoundsWithOverflow = true;
      try {
         PodcastAlarmHelper.applyInteractionTag(view, InteractionMode.values()[2], Visibility.VISIBLE);
         assertEquals(28, view.getTag(R.id.important_for_interaction));
         PodcastAlarmHelper.applyInteractionTag(view, InteractionMode.values()[0], Visibility.HIDDEN);
         assertEquals(6, view.getTag(R.id.important_for_interaction));
      } finally {
         FeatureFlags.current.syncAndroidClipBoundsWithOverflow = false;
      }
   }

   @Test
   public void zOrderUsesThePublicCallsFromSdk29() {
      // On this SDK the public Canvas calls are used, so the reflective lookup is never resolved.
      PodcastAlarmHelper.setZOrderEnabled(new Canvas(), true);
      PodcastAlarmHelper.setZOrderEnabled(new Canvas(), false);
      assertFalse(PodcastAlarmHelper.barrierMethodsResolved);
   }

   @Test
   public void enumChoicePicksThePresentOrRequestedValue() {
      InteractionMode first = InteractionMode.AUTO;
      InteractionMode second = InteractionMode.NONE;
      // With a null request, the one value present is returned, and a request that is present is
      // returned as is. A request that is not present gives null when the last argument is true;
      // otherwise it gives an unmodifiable set of the present and requested values.
      assertEquals(second, PodcastAlarmHelper.resolveEnumChoice(Set.of(second), first, second, null, true));
      assertEquals(first, PodcastAlarmHelper.resolveEnumChoice(Set.of(first), first, second, first, true));
      assertNull(PodcastAlarmHelper.resolveEnumChoice(Set.of(first), first, second, second, true));
      Set<?> both = (Set<?>)PodcastAlarmHelper.resolveEnumChoice(Set.of(first), first, second, second, false);
      assertEquals(Set.of(first, second), both);
      assertThrows(UnsupportedOperationException.class, () -> ((Set<Object>)both).add(InteractionMode.BOX_ONLY));
   }

   @Test
   public void relativeSubpathDropsAWholeLeadingSegment() {
      // Only a whole leading segment is dropped: "a" is not a segment prefix of "ab.c". An equal
      // path gives the shared EMPTY instance, and an EMPTY prefix leaves the path unchanged.
      assertEquals(new RelativePath("b.c"), PodcastAlarmHelper.relativeSubpath(new RelativePath("a.b.c"), new RelativePath("a")));
      assertSame(RelativePath.EMPTY, PodcastAlarmHelper.relativeSubpath(new RelativePath("a"), new RelativePath("a")));
      assertEquals(new RelativePath("ab.c"), PodcastAlarmHelper.relativeSubpath(new RelativePath("ab.c"), new RelativePath("a")));
      assertEquals(new RelativePath("a.b"), PodcastAlarmHelper.relativeSubpath(new RelativePath("a.b"), RelativePath.EMPTY));
   }

   @Test
   public void mapsMergeIntoTheMutableBaseOrACopy() {
      // A mutable base is filled in place and returned.
      MutableMap addition = new MutableMap(true);
      addition.put("b", 2);
      MapBuilder mutable = PodcastAlarmHelper.createNewMap();
      mutable.put("a", 1);
      assertSame(mutable, PodcastAlarmHelper.mergeMaps(mutable, addition));
      assertEquals(Map.of("a", 1, "b", 2), mutable);

      // A frozen base is left empty and a new map holds the merge; merging an empty addition
      // returns the frozen base itself.
      MutableMap frozen = new MutableMap(false);
      assertThrows(UnsupportedOperationException.class, () -> frozen.put("a", 1));
      MutableMap merged = PodcastAlarmHelper.mergeMaps(frozen, addition);
      assertNotSame(frozen, merged);
      assertEquals(Map.of("b", 2), merged);
      assertTrue(frozen.isEmpty());
      assertSame(frozen, PodcastAlarmHelper.mergeMaps(frozen, new MutableMap(true)));

      // mapsEqual compares by entries and returns false for anything that is not a map.
      assertTrue(PodcastAlarmHelper.mapsEqual(merged, Map.of("b", 2)));
      assertFalse(PodcastAlarmHelper.mapsEqual(merged, "b"));
      // Capacity for an expected size: 10 gives 14, 2 gives 3, 2^30 is capped at
      // Integer.MAX_VALUE, and a negative size is rejected.
      assertEquals(14, PodcastAlarmHelper.computeHashCapacity(10));
      assertEquals(3, PodcastAlarmHelper.computeHashCapacity(2));
      assertEquals(Integer.MAX_VALUE, PodcastAlarmHelper.computeHashCapacity(1 << 30));
      assertThrows(IllegalArgumentException.class, () -> PodcastAlarmHelper.computeHashCapacity(-1));
      // Returns how many sorted keys are not greater than the probe. 4 follows only 2, giving 1,
      // while 5 and 9 count themselves, giving 2 and 3.
      SortedIntArray sorted = new SortedIntArray(new int[]{2, 5, 9, 10}, new Object[3]);
      assertEquals(1, PodcastAlarmHelper.findIndexInSorted(sorted, 4));
      assertEquals(2, PodcastAlarmHelper.findIndexInSorted(sorted, 5));
      assertEquals(3, PodcastAlarmHelper.findIndexInSorted(sorted, 9));
   }

   @Test
   public void closeQuietlyAddsCloseErrorsToTheCause() {
      IOException closeError = new IOException("close");
      AutoCloseable failing = () -> {
         throw closeError;
      };
      RuntimeException cause = new RuntimeException("cause");
      // A close failure is attached as suppressed when a cause exists and rethrown when the cause
      // is null; a null closeable is ignored.
      PodcastAlarmHelper.closeQuietly(failing, cause);
      assertArrayEquals(new Throwable[]{closeError}, cause.getSuppressed());
      assertSame(closeError, assertThrows(IOException.class, () -> PodcastAlarmHelper.closeQuietly(failing, null)));
      PodcastAlarmHelper.closeQuietly(null, null);
   }

   @Test
   public void requestCodesStepByTen() {
      // The counter is static, so it is reset first; each allocation returns the counter and then
      // adds 10 to it.
      PodcastAlarmHelper.requestCodeCounter = 1;
      assertEquals(1, PodcastAlarmHelper.allocateRequestCode());
      assertEquals(11, PodcastAlarmHelper.allocateRequestCode());
      assertEquals(21, PodcastAlarmHelper.allocateRequestCode());
   }

   @Test
   public void alarmFeaturesNeedTheFeatureOnSdk35() {
      // The result is cached in googleFeature, so the cache is cleared before each check; the
      // check passes only after the feature is declared.
      PodcastAlarmHelper.googleFeature = null;
      assertFalse(PodcastAlarmHelper.supportsAlarmFeatures(RuntimeEnvironment.getApplication()));
      PodcastAlarmHelper.googleFeature = null;
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("cn.google", true);
      assertTrue(PodcastAlarmHelper.supportsAlarmFeatures(RuntimeEnvironment.getApplication()));
   }

   @Test
   public void typesAndTypedListState() {
      TypeParameter parameter = new TypeParameter("T");
      // invariantTypeOf wraps the same parameter object with INVARIANT variance.
      TypeVariance variance = PodcastAlarmHelper.invariantTypeOf(parameter);
      assertEquals(VarianceKind.INVARIANT, variance.kind);
      assertSame(parameter, variance.parameter);

      TypedListState state = new TypedListState();
      // Every TypedListState returns the same type object, whose class is TypedListState itself.
      assertEquals(Reflection.getOrCreateKotlinClass(TypedListState.class), state.getType().kClass);
      assertSame(state.getType(), new TypedListState().getType());
   }
}
