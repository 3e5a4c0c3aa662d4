/*
 * Runs a barcode scanning screen. onCreate wraps the layout's DecoratedBarcodeView in a
 * CaptureManager, configures it from the launching intent and any saved state, and starts
 * decoding. Each later lifecycle callback calls super first and then forwards to the manager, so
 * the manager resumes, pauses, saves state and handles permission answers in step with the
 * activity. The close icon wired in initViews finishes the screen.
 */
package com.cydalin.transmore.ui.receive;

import android.os.Bundle;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;

public class ScanQRActivity extends BaseActivity {

  /**
   * Assigned in onCreate, and every later lifecycle callback dereferences it, so those callbacks
   * rely on onCreate having completed.
   */
  CaptureManager captureManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The lookup only works if the content view is in place once super.onCreate returns.
    DecoratedBarcodeView barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
    captureManager = new CaptureManager(this, barcodeScannerView);
    // Scanning options come from the launching intent, and savedInstanceState is null on a first
    // launch.
    captureManager.initializeFromIntent(getIntent(), savedInstanceState);
    captureManager.decode();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    captureManager.onDestroy();

  }

  @Override
  protected void onPause() {
    super.onPause();
    captureManager.onPause();

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarded so the manager can act on the camera permission answer it asked for.
    captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();
    captureManager.onResume();

  }


  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    captureManager.onSaveInstanceState(outState);

  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_scanqr;
  }

  @Override
  public void initInjector() {

  }

  @Override
  public void initViews() {
    findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        // The click is still tracked after finish, because finish only schedules the close.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

  }

  @Override
  public void initListeners() {

  }

  @Override
  protected void initData() {

  }

}
