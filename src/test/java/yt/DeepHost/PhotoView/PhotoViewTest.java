package yt.DeepHost.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.appinventor.components.runtime.ReplForm;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import yt.DeepHost.Device;
import yt.DeepHost.Screen1;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private Screen1 screen;
    private PhotoView photos;
    private ViewGroup arrangement;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen1.class).setup().get();
        photos = screen.photos;
        arrangement = (ViewGroup) screen.arrangement.getView();
    }

    /**
     * A square PNG image whose side tells it apart.
     */
    private static byte[] png(int side) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private String image(int side) throws IOException {
        File file = new File(screen.getFilesDir(), side + ".png");
        Files.write(file.toPath(), png(side));
        return file.getPath();
    }

    private static int shown(ImageView view) {
        return view.getDrawable() == null ? 0 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static void awaitShown(ImageView view, int side) throws InterruptedException {
        for (int i = 0; i < 500 && shown(view) != side; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(side, shown(view));
    }

    @Test
    public void singlePhotoOfAFileWithBackgroundAndPadding() throws IOException {
        photos.Background(0xFF336699);
        photos.ImagePadding(7);
        photos.Image_Offline("offline.png");
        photos.Single_PhotoView(screen.arrangement, image(40));
        ImageView photo = arrangement.findViewWithTag("iv_photo");
        assertEquals(40, shown(photo));
        assertEquals(7, photo.getPaddingLeft());
        assertEquals(0xFF336699, ((ColorDrawable) ((View) photo.getParent()).getBackground()).getColor());

        photos.Single_PhotoView(screen.arrangement, "/missing.png");
        assertEquals(1, arrangement.getChildCount());
        assertEquals(20, shown((ImageView) arrangement.findViewWithTag("iv_photo")));
    }

    @Test
    public void singlePhotoOfAUrlShowsLoadingThenTheImageOrOffline() throws Exception {
        final byte[] served = png(30);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            exchange.getResponseBody().write(served);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            photos.Image_Loading("loading.png");
            photos.Image_Offline("offline.png");
            photos.Single_PhotoView(screen.arrangement, base + "/a.png");
            ImageView photo = arrangement.findViewWithTag("iv_photo");
            assertEquals(10, shown(photo));
            awaitShown(photo, 30);

            photos.Single_PhotoView(screen.arrangement, base + "/missing.png");
            awaitShown((ImageView) arrangement.findViewWithTag("iv_photo"), 20);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tapAndLongPressFireTheEvents() throws IOException {
        photos.Single_PhotoView(screen.arrangement, image(40));
        shadowOf(Looper.getMainLooper()).idle();
        View photo = arrangement.findViewWithTag("iv_photo");
        Device.touch(photo, 50);
        assertEquals("OnClickListener []", screen.events.get(screen.events.size() - 1));
        Device.touch(photo, 1000);
        assertEquals("OnLongClickListener []", screen.events.get(screen.events.size() - 1));
    }

    @Test
    public void galleryStartsAtThePositionReportsPagesAndTakesNewImages() throws IOException {
        photos.Initialize();
        photos.AddImage(image(40));
        photos.AddImage(image(41));
        photos.AddImage(image(42));
        photos.Multiple_PhotoView(screen.arrangement, 2);
        assertEquals(2, photos.Position());

        ViewPager pager = arrangement.findViewWithTag("view_pager");
        pager.setCurrentItem(2);
        assertEquals(3, screen.lastArgs.get("onPageSelected")[0]);

        photos.AddImage(image(43));
        photos.List_Update();
        pager.setCurrentItem(3);
        assertEquals(4, photos.Position());
        shadowOf(Looper.getMainLooper()).idle();
        boolean newPageShown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            newPageShown |= shown((ImageView) pager.getChildAt(i)) == 43;
        }
        assertTrue(newPageShown);
        Device.touch(pager, 1000);
        assertEquals("OnLongClickListener []", screen.events.get(screen.events.size() - 1));
    }

    @Test
    public void galleryNeedsInitializeAndImages() throws IOException {
        photos.AddImage(image(40));
        photos.Multiple_PhotoView(screen.arrangement, 1);
        assertEquals(0, arrangement.getChildCount());
        photos.Initialize();
        photos.Multiple_PhotoView(screen.arrangement, 1);
        assertEquals(0, arrangement.getChildCount());
        assertEquals(0, photos.Position());
    }

    @Test
    public void assetsComeFromTheAppOrTheCompanionFolder() throws IOException {
        assertEquals(20, photos.liveTest.appPath("offline.png").getWidth());

        ReplForm companion = Robolectric.buildActivity(ReplForm.class).setup().get();
        File asset = new File(companion.getExternalFilesDir(null), "assets/companion.png");
        asset.getParentFile().mkdirs();
        Files.write(asset.toPath(), png(25));
        assertEquals(25, new PhotoView(companion).liveTest.appPath("companion.png").getWidth());
    }
}
