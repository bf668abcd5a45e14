/*
 * Downloads a PDF over HTTP on an AsyncTask, saves it in the app cache, renders each page to a
 * bitmap and then, back on the main thread, adds one ImageView per page to the page layout. The
 * constructor only builds views and stores the address. show() displays the dialog and a progress
 * indicator and starts the task, and onPostExecute dismisses that indicator in every case. Any
 * failure in the background yields null, which turns into an error status dialog instead of pages.
 */
package tr.brirovex.views;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.R;

/**
 * Full-screen dialog that downloads a PDF to the cache and shows its pages as images.
 */
public class MyPdfDialog extends Dialog {
    /**
     * Kept for the cache directory, for creating the page ImageViews and as the owner of the error
     * dialog.
     */
    FragmentActivity m_activity;
    LinearLayout lay_pages;
    TransparentProgressDialog pd;
    String url;

    public MyPdfDialog(FragmentActivity activity, String title, String url, boolean cancelable) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        m_activity = activity;
        setContentView(R.layout.d_pdf_dialog);
        setCancelable(cancelable);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        MyTextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        lay_pages = findViewById(R.id.lay_pages);
        pd = new TransparentProgressDialog(activity, "", true);
        this.url = url;
    }

    /**
     * Each call starts a new download task, so showing the dialog is what triggers loading.
     */
    public void show() {
        super.show();
        pd.show();
        new Connection().execute(url);
    }

    private class Connection extends AsyncTask<String, Void, ArrayList<Bitmap>> {

        @Override
        protected ArrayList<Bitmap> doInBackground(String... params) {
            try {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(params[0]).build()).execute();
                // A fixed name, so every download overwrites the previous document.
                File file = new File(m_activity.getCacheDir(), "document.pdf");
                FileOutputStream out = new FileOutputStream(file);
                out.write(response.body().bytes());
                out.close();
                // PdfRenderer needs a seekable file descriptor, which is why the body is saved to
                // disk before rendering.
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                ArrayList<Bitmap> pages = new ArrayList<>();
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    // For example, a page 612 points wide and 792 high becomes a 1224 by 1584
                    // bitmap.
                    PdfRenderer.Page page = renderer.openPage(i);
                    // Pages are drawn at twice their size in points so the text stays sharp.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // A new bitmap is transparent and render draws only the page content, so the
                    // white fill supplies the paper.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // Closed before the next page is opened, since the renderer allows one open
                    // page at a time.
                    page.close();
                    pages.add(bitmap);
                }
                renderer.close();
                return pages;
            } catch (Throwable e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> pages) {
            pd.dismiss();
            if (pages == null) {
                // Status 1 selects the error icon and colour; the PDF dialog stays open with no
                // pages behind it.
                new MyStatusDialog(m_activity, m_activity, 1, m_activity.getString(R.string.s_unexpected_connection_error_has_occured)).show();
                return;
            }
            for (Bitmap bitmap : pages) {
                ImageView img = new ImageView(m_activity);
                img.setAdjustViewBounds(true);
                img.setImageBitmap(bitmap);
                lay_pages.addView(img);
            }
        }
    }
}
