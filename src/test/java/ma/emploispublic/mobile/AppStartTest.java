package ma.emploispublic.mobile;

import static ma.emploispublic.mobile.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ma.emploispublic.mobile.activities.LastAnnouncementsActivity;
import ma.emploispublic.mobile.activities.SplashActivity;
import ma.emploispublic.mobile.common.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchAsksTheLanguageThenOpensTheAnnouncements() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        advance(2000);
        System.out.println(texts(splash.getWindow().getDecorView()));
        Button french = null;
        for (android.view.View v : splash.getWindow().getDecorView().getTouchables()) if (v instanceof Button && "Français".contentEquals(((Button) v).getText())) french = (Button) v;
        Activity main = click(french);
        assertTrue(PreferencesHelper.hasLanguage());
        assertTrue(main instanceof LastAnnouncementsActivity);
        System.out.println(main.getTitle());
        advance(100);
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
