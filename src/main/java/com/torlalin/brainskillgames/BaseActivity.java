/*
 * Shared screen helpers: opening another activity by class, optionally finishing this one, loading
 * a banner into the view with id adView, and sending a plain-text share. The four page methods
 * each pass a string resource id to openPage, which parses that string as a Uri and starts an
 * ACTION_VIEW intent for it.
 */
package com.torlalin.brainskillgames;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of every screen: opens screens, loads the banner and opens the share and social pages.
 */
public class BaseActivity extends FragmentActivity {

    public void start(Class<?> pActivity) {
        startActivity(new Intent(this, pActivity));
    }

    /**
     * Opens the screen and finishes this one.
     */
    public void switchActivity(Context pContext, Class<?> pActivity) {
        startActivity(new Intent(pContext, pActivity));
        // finish comes after startActivity, so the new screen launches and this one leaves the
        // back stack; Back will not return here.
        finish();
    }

    public void createAd() {
        // The current layout must contain R.id.adView; otherwise findViewById returns null and
        // loadAd throws.
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void shareClick() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.store_link));
        // The chooser asks the user to pick a target app on every share.
        startActivity(Intent.createChooser(intent, "Share"));
    }

    public void facebook() {
        openPage(R.string.facebook_page);
    }

    public void twitter() {
        openPage(R.string.twitter_page);
    }

    public void littleTreeHouse() {
        openPage(R.string.little_tree_house_page);
    }

    public void suaveSolution() {
        openPage(R.string.suave_solutions_page);
    }

    private void openPage(int pAddress) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(pAddress))));
    }
}
