/*
 * Downloads a PDF from a link, stores it in the app's external files folder and opens it in a
 * viewer the user picks, for either a Fragment or an Activity host. showPdf first checks that some
 * app can view PDFs, offering a store page if none can. It then fetches the file through
 * ServiceGenerator's ApiService, streams it into a cache temp file, ensures write-storage
 * permission, copies it to the document folder and launches a chooser through FileProvider. The
 * link and the temp file are kept in mResourceLink and mFile, so the host can forward
 * onRequestPermissionsResult and save or restore them across recreation.
 */
package ma.emploispublic.mobile.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ma.emploispublic.mobile.MFPApplication;
import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.activities.BaseActivity;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MyPDFHelper {
    /**
     * Subfolder of the external files directory that receives the copied PDFs; doCopyFile passes
     * it to getMyDocDir.
     */
    public static final String MPFMA_DOCUMENT_FOLDER = "mpfma";
    /**
     * Exactly one of mFragment and mActivity is set by the constructors; getContext, the rationale
     * checks and requestPermission branch on which one it is.
     */
    private Fragment mFragment;
    private Activity mActivity;
    private String mResourceLink;
    public static final String RESOURCE_LINK = "PDFHelper_ResourceLink";
    private File mFile;
    public static final String FILE = "PDFHelper_File";
    /**
     * Request code sent with the permission request; onRequestPermissionsResult acts only on this
     * code.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    /**
     * Captured once at construction, unlike getContext(), which re-reads the fragment's context on
     * every call.
     */
    private final Context mContext;

    /**
     * The fragment must already be attached: CopyReadAssets reads its context right away and
     * dereferences it.
     */
    public MyPDFHelper(Fragment fragment) {
        mFragment = fragment;
        mContext = mFragment.getContext();
        CopyReadAssets();
    }

    public MyPDFHelper(Activity activity) {
        mActivity = activity;
        mContext = activity;
        CopyReadAssets();
    }

    /**
     * Resolves a view intent for the sample PDF in the internal files directory with the PDF MIME
     * type, and reports whether Utils finds an activity for it; CopyReadAssets places that file
     * there.
     */
    public static boolean isPdfReaderInstalled(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        File file =
                new File(context.getFilesDir(), "mock_pdf.pdf");
        intent.setDataAndType(Uri.fromFile(
                file), "application/pdf");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Utils.isActivityForIntentAvailable(context, intent);
    }

    /**
     * Records the link first, because downloadThePdf and the later copy read it from the field.
     * Without a PDF viewer nothing is downloaded; the user is only offered a store page.
     */
    public void showPdf(String resourceToDownload) {
        mResourceLink = resourceToDownload;
        final Context context = getContext();
        if (isPdfReaderInstalled(context)) {
            downloadThePdf();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.no_pdf_reader);
            alertDialogBuilder.setMessage(R.string.download_pdf_reader);
            alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A market: URI fails with ActivityNotFoundException when no app handles
                        // it, so the catch retries with the web address of the same listing.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
                    } catch (ActivityNotFoundException exception) {
                        Timber.e(exception, "");
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
                    } catch (Exception exception) {
                        Timber.e(exception, "");
                    }
                }
            });

            alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialogBuilder.show();
        }
    }

    /**
     * Shows an indeterminate progress dialog, then enqueues the request so the callbacks arrive
     * later; each callback first checks isFinishing and returns without touching any UI if the
     * host is gone.
     */
    private void downloadThePdf() {
        final Context context = getContext();
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "", true);
        Log.d("file url", mResourceLink);
        ApiService filedownloadService = ServiceGenerator.createService(ApiService.class);
        Call<ResponseBody> call = filedownloadService.getFile(mResourceLink);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (isFinishing(context))
                    return;
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // saveFile returns null after its own error toast, so only a written file
                    // moves on to the permission step.
                    File saved = saveFile(response.body());
                    if (saved != null) hasPermission(saved);
                } else {
                    showErrorDialog(context.getString(R.string.erreur), context.getString(R.string.error_while_downloading_pdf), null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isFinishing(context))
                    return;
                progressDialog.dismiss();
                showErrorDialog(context.getString(R.string.erreur), context.getString(R.string.error_while_downloading_pdf), null);
            }
        });
    }

    /**
     * A null context, as from a detached fragment, counts as finishing; only a BaseActivity is
     * checked for finishing or destroyed, and any other context is treated as live.
     */
    private boolean isFinishing(Context context) {
        if (context == null)
            return true;
        else if (context instanceof BaseActivity) {
            return ((Activity) context).isFinishing() || ((BaseActivity) context).isDestroyed();
        } else
            return false;
    }

    private void showErrorDialog(String title, String message, DialogInterface.OnClickListener buttonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, buttonListener);
        builder.show();
    }


    /**
     * Copies the temp file into the document folder under the link's last path segment, and opens
     * the copy only when Utils.copyFile reports success.
     */
    private void doCopyFile(File inputFile) {
        // Takes everything after the last slash: ".../docs/offre.pdf" gives "offre.pdf", while a
        // link with no slash gives lastIndexOf -1, so the whole link is used.
        final String fileName = mResourceLink.substring(mResourceLink.lastIndexOf("/") + 1, mResourceLink.length());
        // Holds the full destination path, folder plus separator plus file name, not only a
        // directory.
        final String outDir = getMyDocDir(MPFMA_DOCUMENT_FOLDER).getAbsoluteFile() + File.separator + fileName;
        if (Utils.copyFile(inputFile, outDir, mContext)) {
            doShowPdf(outDir);
        }
    }

    /**
     * Streams the body in 4096-byte chunks into a new temp file under the app cache dir. If
     * copying fails partway, the toast is shown, the partial file is deleted and null is returned.
     * Null is also returned when the temp file cannot be created. contentLength may be -1 when
     * unknown; it is only logged.
     */
    private File saveFile(ResponseBody body) {
        File saved = null;
        try {

            saved = File.createTempFile("temp_", "_handled", MFPApplication.getInstance().getCacheDir());
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(saved);
                // Reading stops at -1 (end of stream); each pass writes exactly the count read, so
                // a final chunk of 1000 out of 4096 bytes copies only those 1000.
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    Log.d("File saving", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }
                outputStream.flush();
            } catch (IOException e) {
                Toast.makeText(mContext, "file saving error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                saved.delete();
                saved = null;
            } finally {
                // An IOException from either close() is caught by the outer handler, which logs
                // and toasts but does not reset saved, so the file is still returned.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            Log.e("File saving", "error: ", e);
            e.printStackTrace();
            Toast.makeText(mContext, "file saving error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return saved;
    }

    /**
     * Stores the file in mFile first, because a permission request ends this call and the copy
     * must resume from onRequestPermissionsResult. With access already granted, the copy starts at
     * once.
     */
    private void hasPermission(File input) {
        mFile = input;
        final Context context = getContext();
        final boolean hasPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        final boolean shouldShowRequestPermissionRationale;
        if (!hasPermission) {
            // Asks the same host type that requestPermission will use; with neither host set, no
            // rationale is shown.
            if (mFragment != null) {
                shouldShowRequestPermissionRationale = mFragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (mActivity != null) {
                shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                shouldShowRequestPermissionRationale = false;
            }
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale) {
                // Cancelling this dialog ends the flow; the temp file stays in mFile but no copy
                // happens.
                new AlertDialog.Builder(context).setMessage(R.string.write_access)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermission();
                            }
                        }).show();
            } else {
                // No explanation needed, we can request the permission.
                requestPermission();
            }
        } else {
            doCopyFile(input);
        }
    }

    /**
     * The answer arrives in the host's onRequestPermissionsResult, which must pass it to this
     * helper's method of the same name for the copy to continue.
     */
    private void requestPermission() {
        if (mFragment != null) {
            mFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Builds a content URI with authority package name plus ".provider". The manifest must declare
     * that provider with paths covering the document folder, or getUriForFile throws
     * IllegalArgumentException. Read access is granted on both the inner intent and the chooser.
     */
    private void doShowPdf(String pdfUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final File file = new File(pdfUrl);
        intent.setDataAndType(FileProvider.getUriForFile(mContext,
                mContext.getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final Context context = getContext();
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.pdf_chooser_title));
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(chooser);
    }

    /**
     * mkdirs also returns false when the folder already exists; a false result is only logged, and
     * the File is returned either way.
     */
    public File getMyDocDir(String albumName) {
        File file = new File(mContext.getExternalFilesDir(null), albumName);
        if (!file.mkdirs()) {
            Timber.e("Directory not created");
        }
        return file;
    }

    /**
     * A grant copies mFile. A denial for which no rationale would be shown gets a one-button
     * notice, while a denial that would still show a rationale gets nothing. Other request codes
     * are ignored.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Timber.d("onRequestPermissionsResult\nrequestCode=%s,\npermissions[]=%s,\ngrantResults[]=%s",
                requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doCopyFile(mFile);
                } else {
                    final boolean shouldShowRequestPermissionRationale;
                    if (mFragment != null) {
                        shouldShowRequestPermissionRationale = mFragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else if (mActivity != null) {
                        shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        shouldShowRequestPermissionRationale = false;
                    }
                    if (!shouldShowRequestPermissionRationale) {
                        new AlertDialog.Builder(mContext)
                                .setMessage(mContext.getString(R.string.dont_show_permission_request_anymore))
                                .setNegativeButton(android.R.string.ok, null).show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns null when the fragment is detached, which isFinishing treats as a gone host.
     */
    private Context getContext() {
        final Context context;
        if (mFragment != null) {
            context = mFragment.getContext();
        } else if (mActivity != null) {
            context = mActivity;
        } else {
            context = null;
        }
        return context;
    }

    /**
     * Copies the bundled sample PDF from assets into the internal files directory once, so
     * isPdfReaderInstalled has a real file to point at; an existing copy is kept and any failure
     * is only logged.
     */
    private void CopyReadAssets() {
        final Context context = getContext();
        File file =
                new File(context.getFilesDir(), "mock_pdf.pdf");
        if (file.exists()) {
            return;
        }
        AssetManager assetManager = context.getAssets();
        // Both streams are closed whether or not the copy succeeds.
        try (InputStream in = assetManager.open("mock_pdf.pdf");
             OutputStream out = context.openFileOutput(file.getName(), Context.MODE_PRIVATE)) {
            Utils.copyFile(in, out);
            out.flush();
        } catch (Exception e) {
            Timber.e(e, "");
        }
    }

    /**
     * Call from the host's matching callback so a pending link and temp file survive recreation;
     * File is Serializable and either value may be null.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(RESOURCE_LINK, mResourceLink);
        outState.putSerializable(FILE, mFile);
    }

    /**
     * The bundle must be non-null; a permission answer that arrives after recreation then copies
     * the restored mFile.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mResourceLink = savedInstanceState.getString(RESOURCE_LINK);
        mFile = (File) savedInstanceState.getSerializable(FILE);
    }
}
