/*
 * A text view that cuts its Spanned text to a maximum number of lines and appends a "...(more)"
 * marker, recomputing lazily in onDraw whenever the view is marked stale. setText keeps the
 * externally supplied full text, and setImageGetter records the list position and marks the view
 * stale. resetText then measures the text with a StaticLayout, trims it, stores the result in a
 * static map shared across instances keyed by position, and notifies listeners when the ellipsized
 * state flips. Images referenced in the HTML come from the shared cache
 * ExpertAnswerAdapter.hashMapImages; on a miss an AsyncTask downloads the image, caches it and
 * re-renders the target view.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.model.BaseModel;
import com.quavodor.school.modules.askandanswer.controller.ExpertAnswerAdapter;
import com.quavodor.school.widget.TextViewRegular;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * This class is a sub class of TextViewRegular and used to ellipsize the text if
 * there are more lines than the max lines set
 */
public class EllipsizingTextView extends TextViewRegular {
    /**
     * ELLIPSIS is appended right after the raw cut; ELLIPSIS2 is appended after word trimming, in
     * the equation case and in the async re-render.
     */
    private static final Spanned ELLIPSIS = new SpannedString(Html.fromHtml("...<font color = '#4476b1'>(more)</font>"));
    /**
     * Set by setImageGetter and cleared by resetText; onDraw recomputes the text only while this
     * is true.
     */
    public boolean isStale;
    private static final Spanned ELLIPSIS2 = new SpannedString(Html.fromHtml("...<font color = '#4476b1'>(more)</font>"));

    /**
     * Interface to notify listeners of ellipsize states changes.
     */
    public interface EllipsizeListener {
        /**
         * Method is called when Ellipsize state changes
         * @param isEllipsized = new Ellipsize state
         */
        void ellipsizeStateChanged(boolean isEllipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    private boolean isEllipsized;
    /**
     * True while resetText sets the trimmed text, so setText does not overwrite fullText with the
     * shortened version.
     */
    private boolean programmaticChange;
    /**
     * Only Spanned input updates this field; a plain String leaves it as it was, and resetText
     * reads it on every stale draw.
     */
    private Spanned fullText;
    /**
     * -1 means no limit, and resetText then skips measuring and cutting entirely.
     */
    private int maxLines = -1;
    /**
     * These spacing values mirror setLineSpacing so the measuring StaticLayout breaks lines the
     * same way the view renders them.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;
    public Context context;
    private Html.ImageGetter imageTagUtils;
    private String apiResponeString;
    int position;
    BaseModel initListener;
    /**
     * Constructor
     * @param context to be used
     */
    public EllipsizingTextView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Method to add A Listener.
     * @param listener The {@link EllipsizeListener} to add.
     */
    public void addEllipsizeListener(EllipsizeListener listener) {

        // Rejecting null here keeps the notification loop in resetText free of null listeners.
        if (listener == null) {
            throw new NullPointerException();
        }

        ellipsizeListeners.add(listener);
    }

    /**
     * Method to remove a listener
     * @param listener The {@link EllipsizeListener} to remove.
     */
    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    /**
     * Method is called to obtain the object of Image getter for loading images
     * @param apiResponseString - Ellipsize line
     * @param position -position of the response string in the listView
     * @param textView - The views that should display the string
     * @return returns the object of ImageGetter
     */
    public Html.ImageGetter getImageHTML(final String apiResponseString,
            final int position, final TextView textView, final ProgressBar spinner) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                // On a cache hit the drawable is returned at once; on a miss a new task starts and
                // null is returned, so nothing is drawn for that image yet. Each miss starts its
                // own task, even when the same source is already downloading.
                Drawable cachedDrawable = ExpertAnswerAdapter.hashMapImages.get(source);
                if (cachedDrawable != null) {
                    return cachedDrawable;
                } else {
                    new ImageGetterAsyncTask(position, apiResponseString,
                            textView, spinner).execute(source);
                }
                return null;
            };
        };
        return imageGetter;
    }

    /**
     * Returns Whether Ellipsize state
     * @return Whether Ellipsize state
     */
    public boolean isEllipsized() {
        return isEllipsized;
    }

    /**
     * Function to set Image getter
     * @param newImageTagUtils to be used
     * @param position of image
     * @param apiResponseString
     */
    public void setImageGetter(Html.ImageGetter newImageTagUtils,int position,String apiResponseString) {
        if (position == 0) {
            MLog.d( "DEBUG123-", "set image getter called");
        }
        this.imageTagUtils = newImageTagUtils;
        isStale = true;
        this.position = position;

    }
    /**
     * Function to set Image getter
     * @param newImageTagUtils to be used
     * @param position of image
     * @param apiResponseString
     */
    public void setImageGetter(Html.ImageGetter newImageTagUtils,int position,String apiResponseString, BaseModel initLis) {
        if (position == 0) {
            MLog.d( "DEBUG123-", "set image getter called");
        }
        // Only this overload sets initListener, which resetText calls for every text it rebuilds.
        this.initListener = initLis;
        this.imageTagUtils = newImageTagUtils;
        isStale = true;
        this.position = position;

    }
    HashMap<Integer, Spanned> hashMapAsyncTask = new HashMap<Integer, Spanned>();
    public static void setHashMap(HashMap<Integer, Spanned> hashMapElicpseText) {
        EllipsizingTextView.hashMapElicpseText = hashMapElicpseText;
    }

    /**
     * Static and shared by every instance; it must be supplied through setHashMap before a text
     * without images is reset.
     */
    private static HashMap<Integer, Spanned> hashMapElicpseText;

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!programmaticChange && text instanceof Spanned) {
            fullText = (Spanned) text;
        }

        try {
            // If the styled set fails, the text is set again as a plain String; because a String
            // is not Spanned, fullText keeps its previous value.
            super.setText(text, type);
        }catch (Exception e) {
            setText(text.toString());
            e.printStackTrace();
        }

    }

    public static HashMap<Integer, Spanned> getHashMap() {
        return hashMapElicpseText;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // The limit is kept here so resetText can read it through getMaxLines2.
        this.maxLines = maxlines;
    }

    public int getMaxLines2() {
        return this.maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;

        super.setLineSpacing(add, mult);
    }

    /**
     * When text is drawn this method is called
     * and ellipsize happens
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (isStale) {
            // Built-in ellipsizing is switched off through super, because this class's own
            // setEllipsize ignores every call.
            super.setEllipsize(null);
            try {
                // Any failure is dropped and isStale stays true, so the next draw tries again.
                // This covers a null fullText, a missing shared map or a missing model.
                resetText();
            } catch(Exception e) {

            }
        }

        super.onDraw(canvas);
    }

    private Layout createWorkingLayout(Spanned workingText) {
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
    }

    Spanned workingText;
    /**
     * Ellipsizes the full text if it exceeds the max lines and sets it.
     */
    private void resetText() {
        getImageHTML(this.fullText.toString().replace("\\",""), position, this, null);

        int maxLines2 = getMaxLines2();
        String text = null;
        workingText = this.fullText;
        Spanned spanned = workingText;

        if (position == 0) {
            MLog.d( "DEBUG123-", "set image getter called");
        }
        boolean ellipsized = false;
        if (maxLines2 != -1) {
            Layout layout = createWorkingLayout(workingText);
            if (layout.getLineCount() > maxLines2) {
                // This cuts at the end offset of the last allowed line; with maxLines2 = 3 it
                // keeps the text up to getLineEnd(2).
                workingText = (Spanned) this.fullText.subSequence(0, layout.getLineEnd(maxLines2 - 1)) ;
                if(workingText.toString().length()>workingText.length()-1-9)
                    try {
                        // Ten more characters are removed to make room for the marker, so a
                        // 120-character cut becomes 110. If the text is shorter than ten
                        // characters, the exception is caught and the cut stays as it was.
                        workingText = (Spanned) workingText.subSequence(0,workingText.length()-1-9);
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        workingText.length();
                    }
                    catch (Exception e){

                    }

                ellipsized = true;
                if(workingText.toString().contains("http")) {
                    spanned = (Spanned) TextUtils.concat(workingText, ELLIPSIS);
                }else{
                	spanned = (Spanned) TextUtils.concat(workingText, ELLIPSIS);
                }
                if (position == 0) {
                    MLog.d( "DEBUG123-", "working text at 0=" + workingText.toString());
                }
                // LinkMovementMethod makes any links left in the trimmed span clickable.
                this.setMovementMethod(LinkMovementMethod.getInstance());
                // Text containing "http" keeps the character cut with ELLIPSIS; all other text is
                // trimmed word by word below.
                if(!workingText.toString().contains("http")) {

                    // drop trailing words until the text plus ellipsis fits
                    while (createWorkingLayout((Spanned) TextUtils.concat(workingText, ELLIPSIS)).getLineCount() > maxLines2) {
                        int lastSpace = workingText.toString().lastIndexOf(' ');
                        // With no space left to cut at, the loop stops, and the text plus the
                        // marker may still exceed maxLines2.
                        if (lastSpace == -1) {
                            break;
                        }
                        workingText = (Spanned) workingText.subSequence(0, lastSpace);
                    }
                    spanned = (Spanned) TextUtils.concat(workingText, ELLIPSIS2);
                }
            }
        }

        // When nothing was cut, workingText is fullText itself, so setting text that is already
        // shown is skipped.
        if (!workingText.equals(getText())) {
            programmaticChange = true;

            try {

                if(position >= 404 || position <= 415) {
                    Html.toHtml(spanned);
                }
                // The HTML form is used only to look for the equation marker and img tags.
                text = Html.toHtml(spanned);
                // Text that contains an equation always gets the marker, even when it was not cut;
                // checking the plain text first stops it being added twice.
                if (text.contains("[Equation]")&& !spanned.toString().contains(ELLIPSIS2)) {
                        spanned = (Spanned) TextUtils.concat(spanned, ELLIPSIS2);
                }
                // Text containing an image is not set here; only the model is flagged.
                if(text.contains("img")){
                    initListener.setImageContained(true);
                }else {
                    initListener.setImageContained(false);
                    // The result is stored under this view's position before it is shown; because
                    // programmaticChange is true, setText leaves fullText intact.
                    hashMapElicpseText.put(position, spanned);
                    setText(spanned);
                    AnAUtils.setTextViewLinkClickListener(this,context);

                }
            } finally {
                // The flag is reset even when the map write or setText throws.
                programmaticChange = false;
            }
            isStale = false;
        }
        isStale = false;
        // Listeners hear only real transitions, not every recomputation.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createWorkingLayout(String workingText) {
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
    }

    /**
     * Ignoring every caller keeps TextView's own ellipsizing from competing with the manual cut.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    /**
     * Downloads one image, scales it, caches it, then re-renders the given text view. It relies on
     * the outer view for the Context and for getImageHTML.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        String apiResponseString;
        int position;
        TextView textView;
        ProgressBar spinner;
        public ImageGetterAsyncTask(int position, String apiResponseString,
                TextView textView, ProgressBar spinner) {
            super();
            this.position = position;
            this.apiResponseString = apiResponseString;
            this.textView = textView;
            this.spinner = spinner;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a GONE spinner is shown; an INVISIBLE one is left as it is.
            if(spinner != null && spinner.getVisibility() == View.GONE)
                spinner.setVisibility(View.VISIBLE);
        }
        @Override
        protected Drawable doInBackground(String... params) {
            Drawable dr1 = null ;
            String source = params[0];

            try {
                URL urlConnection = new URL(source);

                String name = "src name";
                InputStream is = urlConnection.openStream();
                try {
                    dr1 = Drawable.createFromStream(is, name);
                } finally {
                    is.close();
                }

                // The intrinsic size is scaled by screen density, then reduced. For example, a
                // 100x80 image at density 2.0 becomes 200x160 and gets bounds of 180 by 140.
                float px = 1.0f;
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                px = metrics.density;

                int width = (int) (dr1.getIntrinsicWidth() * px);
                int height = (int) (dr1.getIntrinsicHeight() * px);
                int finalWidth = width-20;
                int finalHeight = ((height-20)*finalWidth)/finalWidth;
                dr1.setBounds(0, 0, finalWidth, finalHeight);
                // Only successfully scaled drawables are cached; after any exception the returned
                // drawable may be null or unbounded and nothing is stored.
                ExpertAnswerAdapter.hashMapImages.put(source, dr1);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(NullPointerException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

            return dr1;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if(spinner != null && spinner.getVisibility() == View.VISIBLE)
                spinner.setVisibility(View.GONE);
            // String concatenation uses ELLIPSIS2's plain text, so "...(more)" is appended without
            // its colour markup.
            final String responseWithHtml = apiResponseString+ELLIPSIS2;
            textView.setTag("flagged");
            // Images that are now cached resolve immediately; any still missing start another
            // task, which re-renders the view again when it finishes.
            Spanned spannedWithEllipsis = Html.fromHtml(responseWithHtml, getImageHTML(responseWithHtml.replace("\\",""), position, textView, spinner), null);
            textView.setText(spannedWithEllipsis);
        }
    }
}
