// The start of the app on its host here, Robolectric: attaches the thermometer stand-in, launches
// WaitActivity, follows it to FullscreenActivity, taps the measure button, prints what the screen
// shows and saves it as target/launch.png. Run with: mvn -B test -Dtest=Launch
package com.example.irtemperature.host;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.irtemperature.FullscreenActivity;
import com.example.irtemperature.R;
import com.example.irtemperature.WaitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        ThermometerDevice.attach();
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        Intent next = shadowOf(wait).getNextStartedActivity();
        FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class, next).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.tv_agree).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("tv_connect: " + ((TextView) main.findViewById(R.id.tv_connect)).getText());
        main.findViewById(R.id.btn_measure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("tv_tempc: " + ((TextView) main.findViewById(R.id.tv_tempc)).getText());

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/launch.png");
    }
}
