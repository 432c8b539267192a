/*
 * Tests of an app controller opened over the main screen and of the adult verification controller.
 * The first test follows an app link through to the app's catalog, closes the app, and checks the
 * stored screenshot and thumbnail and the open and close events seen by the main catalog. The
 * others check thumbnail scaling by itself and the phone or tablet layout chosen for the adult
 * view. The screen is fixed at 360x640 dp, and that size shows up in the saved screenshot.
 */
package net.jalsavo.storebase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.ebsbook.appview.AppViewController;
import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.R;
import net.jalsavo.papyrus.app.PackageStorage;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.sbml.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apps over the main screen and the adult view inside it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppViewBaseControllerTest {

    /**
     * Text of the first child of the catalog object identified as "title".
     */
    private static String title(StoreBaseView view) {
        return ((TextView)view.getObjectViewForIdentifier("title").getChildAt(0)).getText().toString();
    }

    /**
     * Image size as whole pixels, "WxH".
     */
    private static String size(UIImage image) {
        Size size = image.getSize();
        return (int)size.width + "x" + (int)size.height;
    }

    @Test
    public void appShowsItsCatalogSavesScreenshotsAndTellsMainWhenClosed() {
        // Launching with the app link starts the app activity, and its intent is then taken and
        // built to full setup.
        MainViewController main = AppTestSupport.launch(Uri.parse("net.jalsavo.ebsbook://app/SampleApp")).get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AppViewController> controller = Robolectric.buildActivity(AppViewController.class, next).setup();
        AppTestSupport.runFor(200);
        AppViewController app = controller.get();
        assertEquals("SampleApp", app.getIdentifier());
        assertEquals("Sample App", title(app.mCatalogView));

        app.onBackPressed();
        controller.pause().stop().destroy();
        AppTestSupport.runFor(100);
        PackageStorage storage = PackageStorage.getMainStorage();
        // The full screenshot is the 360x640 screen. The thumbnail scales the shorter side to 320:
        // 640 × 320 / 360 = 568.9, cut to 568.
        assertEquals("360x640", size(storage.getScreenshotForIdentifier("SampleApp", false, false)));
        assertEquals("320x568", size(storage.getScreenshotForIdentifier("SampleApp", true, false)));
        // Releases the storage taken by getMainStorage.
        PackageStorage.releaseMainStorage(storage);
        String events = AppTestSupport.catalogEvents(main);
        assertTrue(events, events.contains("{\"name\":\"open\",\"params\":{\"id\":\"SampleApp\"}}"));
        assertTrue(events, events.contains("{\"name\":\"close\",\"params\":{\"id\":\"SampleApp\"}}"));
    }

    @Test
    public void thumbnailScalesShorterSideTo320() {
        AppViewController app = Robolectric.buildActivity(AppViewController.class).get();
        // A 1136x640 image halves to 568x320. A 100x100 image is enlarged to 320x320, so smaller
        // images are scaled up as well.
        assertEquals("568x320", size(app.getThumbnailForScreenshot(new UIImage(Bitmap.createBitmap(1136, 640, Bitmap.Config.ARGB_8888)))));
        assertEquals("320x320", size(app.getThumbnailForScreenshot(new UIImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))));
    }

    @Test
    public void adultViewShowsAdultSubcatalogInsideMainWithLayoutForDevice() {
        MainViewController main = AppTestSupport.launch((Uri)null).get();
        AppTestSupport.tap(main, "open-adult");
        // The adult view is the second child of main's view, and the catalog is its first child.
        StoreCatalogBaseView adult = (StoreCatalogBaseView)((ViewGroup)main.getView().getChildAt(1)).getChildAt(0);
        assertEquals("MainApp", adult.getCatalog().getIdentifier());
        assertEquals("Adult verification", title(adult));
        assertEquals("adultview_controller_phone", new AdultViewBaseController(main).getXmlName());

        // Adding the sw720dp qualifier makes the next controller choose the tablet layout, while
        // the one made before it chose the phone layout.
        RuntimeEnvironment.setQualifiers("+sw720dp");
        AdultViewBaseController tablet = new AdultViewBaseController(main);
        assertEquals("adultview_controller_tablet", tablet.getXmlName());
        assertEquals("Adult verification", title((StoreBaseView)tablet.getView().findViewById(R.id.catalog_view)));
        tablet.release();
    }
}
