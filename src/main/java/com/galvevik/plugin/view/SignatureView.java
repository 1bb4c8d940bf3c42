/*
 * Builds an overlay where the user types a text signature, picks one of the fonts found under the
 * assets fonts folder and a font size, and then drags the rendered text to a spot. The constructor
 * builds an input row: a strip of font tiles on top, and below it the edit text, the size button
 * and the done button. The done button swaps that row for a draggable TextView and a hand hint
 * image. Dragging rewrites the text's margins, and on release the registered listener gets the
 * text, typeface, font asset path, drop point and size, and is then cleared. The selected tile,
 * the edit text's tag and the size button's text carry the choices between steps.
 */
package com.galvevik.plugin.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drawchat.plugin.main.R;

import java.io.IOException;

/**
 * Being clickable and focusable, the whole overlay takes touches itself. Its own onClick serves
 * only the done button.
 */
public class SignatureView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "SignatureView";
    /**
     * The displayed text is the chosen size in sp. It is parsed with Integer.parseInt both when
     * the signature is created and when it is dropped, so every entry of fonts_size_array must be
     * an integer string.
     */
    private TextView mTxtFontSize = null;
    private RecyclerView mRecyclerView;
    private OnSignatureInsertListener mOnSignatureInsertListener;
    private View.OnClickListener mFontsSelectionListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSelectedTypefaceText != null) {
                mSelectedTypefaceText.setSelected(false);
            }
            mSelectedTypefaceText = (TextView) v;
            mFloatingEditText.setTypeface(mSelectedTypefaceText.getTypeface());
            mFloatingEditText.setTag(v.getTag());
            mSelectedTypefaceText.setSelected(true);
        }
    };
    private TextView mSignatue;
    private View mInputSignatureView;
    /**
     * mLastX and mLastY hold the gap between the raw finger position and the text's left and top
     * margins at ACTION_DOWN. For example, a left margin of 50 with a raw x of 120 gives mLastX
     * 70, and moving the finger to 200 then sets the margin to 130, so the text keeps its place
     * under the finger.
     */
    private int mLastX;
    private int mLastY;
    private EditText mFloatingEditText;
    private TextView mSelectedTypefaceText;
    private ImageButton mSignatureDone;
    /**
     * When the signature is created this is cast to DrawingLayout to read the selected colour, so
     * it must be one.
     */
    private View mParent;
    private String[] mFontSizeArray;
    private ImageView mHelpView;

    /**
     * The size array is loaded before the input row is built, because createFontSizeSelectionView
     * reads its seventh entry.
     */
    public SignatureView(Context context, View v) {
        super(context);
        mParent = v;
        mFontSizeArray = getContext().getResources().getStringArray(R.array.fonts_size_array);

        mInputSignatureView = addFloatingSignature();
        // The size list is placed with a BELOW rule against this id, so the id must be set before
        // that list is first shown.
        mInputSignatureView.setId(R.id.signature_edit_container);
        mInputSignatureView.setBackgroundResource(R.color.semi_transparent);

        setClickable(true);
        setFocusable(true);
    }

    public void setOnSignatureInsertListener(OnSignatureInsertListener onSignatureInsertListener) {
        mOnSignatureInsertListener = onSignatureInsertListener;
    }

    /**
     * Builds the input row as a vertical LinearLayout, adds it to this layout and returns it so
     * the done handler can remove it later.
     */
    private View addFloatingSignature() {
        LinearLayout.LayoutParams params;
        // The edit text is created first because createFontsPickerView, called below, already sets
        // its typeface and tag.
        mFloatingEditText = new EditText(getContext());
        mFloatingEditText.setBackgroundResource(R.drawable.edit_text_red);

        mSignatureDone = new ImageButton(getContext());
        mSignatureDone.setBackgroundResource(R.drawable.bg_drawable);
        mSignatureDone.setImageResource(R.drawable.ic_item_selection_normal);

        mSignatureDone.setOnClickListener(this);

        LinearLayout insertSignatureRoot = new LinearLayout(getContext());
        insertSignatureRoot.setGravity(Gravity.CENTER_VERTICAL);
        insertSignatureRoot.setOrientation(LinearLayout.VERTICAL);

        LinearLayout fontsLayout = new LinearLayout(getContext());
        fontsLayout.setPadding(5, 5, 5, 5);
        fontsLayout.setGravity(Gravity.CENTER_VERTICAL);
        fontsLayout.setOrientation(LinearLayout.HORIZONTAL);

        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        insertSignatureRoot.addView(createFontsPickerView(), params);

        LinearLayout editTextLayout = new LinearLayout(getContext());
        editTextLayout.setPadding(5, 5, 5, 5);
        editTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        editTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 20 and widths of 0, the edit text, size button and done button
        // share the row 14:3:3, i.e. 70%, 15% and 15%.
        editTextLayout.setWeightSum(20f);

        params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 14;
        params.bottomMargin = 2;

        editTextLayout.addView(mFloatingEditText, params);

        params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.weight = 3;

        editTextLayout.addView(createFontSizeSelectionView(), params);

        params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.weight = 3;
        editTextLayout.addView(mSignatureDone, params);

        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        insertSignatureRoot.addView(editTextLayout, params);
        LayoutParams fParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        addView(insertSignatureRoot, fParams);

        return insertSignatureRoot;
    }

    /**
     * The size button starts at index 6 of the size array, which therefore needs at least seven
     * entries.
     */
    private View createFontSizeSelectionView() {
        mTxtFontSize = new TextView(getContext());
        mTxtFontSize.setBackgroundResource(R.drawable.edit_text_red);
        mTxtFontSize.setTextColor(Color.WHITE);
        mTxtFontSize.setGravity(Gravity.CENTER);
        mTxtFontSize.setMinimumWidth(40);
        mTxtFontSize.setText(mFontSizeArray[6]);
        mTxtFontSize.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first click creates the size list and adds it to this layout. Later clicks
                // only toggle it between VISIBLE and GONE, so the adapter is built once.
                if (mRecyclerView == null) {
                    mRecyclerView = new RecyclerView(getContext());
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
                    mRecyclerView.setBackgroundResource(R.color.semi_transparent);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    mRecyclerView.setLayoutManager(layoutManager);

                    RecyclerFontAdapter fontSizeAdapter = new RecyclerFontAdapter(getContext());
                    mRecyclerView.setAdapter(fontSizeAdapter);

                    int width = getContext().getResources().getDimensionPixelSize(R.dimen.recycler_width);
                    int height = getContext().getResources().getDimensionPixelSize(R.dimen.recycler_height);

                    LayoutParams lParams = new LayoutParams(width, height);
                    lParams.addRule(ALIGN_PARENT_RIGHT);
                    lParams.addRule(BELOW, R.id.signature_edit_container);
                    // The done button's width is read at click time, after layout, so the list
                    // sits flush right of the size button rather than under the done button.
                    lParams.rightMargin = mSignatureDone.getWidth();
                    addView(mRecyclerView, lParams);
                } else {
                    mRecyclerView.setVisibility(mRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }

        });

        return mTxtFontSize;
    }

    /**
     * Lists assets/fonts and adds one equal-weight tile per file showing " A " in that typeface,
     * tagged with its asset path. The first tile becomes the default selection. If listing throws
     * IOException, the trace is printed and an empty strip is returned.
     */
    private View createFontsPickerView() {
        HorizontalScrollView hScrollView = new HorizontalScrollView(getContext());
        hScrollView.setFillViewport(true);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        AssetManager assetManager = getContext().getAssets();
        String fontFilePath = null;

        try {
            String[] list = assetManager.list("fonts");
            // The weight sum equals the tile count, and each tile has weight 1, so the tiles split
            // the width evenly.
            linearLayout.setWeightSum(list.length);
            boolean isFirst = true;
            for (String name : list) {
                TextView textView = new TextView(getContext());
                textView.setMinimumWidth(30);
                textView.setMinimumWidth(44);
                textView.setBackgroundResource(R.drawable.bg_drawable);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                textView.setText(" A ");
                textView.setGravity(Gravity.CENTER);
                String fontFile = "fonts/" + name;
                Typeface tFace = Typeface.createFromAsset(assetManager, fontFile);
                textView.setTag(fontFile);
                textView.setTypeface(tFace);

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.weight = 1;
                linearLayout.addView(textView, lParams);
                textView.setOnClickListener(mFontsSelectionListener);
                if (isFirst) {
                    mSelectedTypefaceText = textView;
                    isFirst = false;
                    fontFilePath = fontFile;
                }
            }

            // The default selection is applied after the loop so the edit text starts with the
            // first font and its path, matching the selected tile.
            mFloatingEditText.setTypeface(mSelectedTypefaceText.getTypeface());
            mFloatingEditText.setTag(fontFilePath);
            mSelectedTypefaceText.setSelected(true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        hScrollView.addView(linearLayout, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return hScrollView;
    }

    /**
     * Handles the done button. Empty input is ignored. Otherwise the keyboard is hidden, the input
     * row is removed, and a draggable TextView is built with the current text, size, typeface and
     * the parent's selected colour, followed by a hint image.
     */
    @Override
    public void onClick(View v) {

        if (TextUtils.isEmpty(mFloatingEditText.getText().toString())) {
            return;
        }

        InputMethodManager manager
                = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(mFloatingEditText.getWindowToken(), 0);
        removeView(mInputSignatureView);

        mSignatue = new TextView(getContext());
        mSignatue.setId(R.id.drag_signature_help);
        mSignatue.setMinHeight(60);
        mSignatue.setMinimumWidth(90);
        // The text is shown at the chosen size in sp, and the same parsed number is later reported
        // as fontSize.
        mSignatue.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mTxtFontSize.getText().toString()));
        mSignatue.setText(mFloatingEditText.getText().toString());
        DrawingLayout drawingLayout = (DrawingLayout) mParent;
        mSignatue.setTextColor(drawingLayout.getSelectedColor());
        mSignatue.setTypeface(mSelectedTypefaceText.getTypeface());

        LayoutParams fParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        addView(mSignatue, fParams);

        mHelpView = new ImageView(getContext());
        mHelpView.setClickable(false);
        mHelpView.setFocusable(false);
        mHelpView.setImageResource(R.drawable.hand_overlay);

        LayoutParams fParams1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The hint image is placed below the signature by its id, centred horizontally and shifted
        // 100 pixels right.
        fParams1.addRule(BELOW, R.id.drag_signature_help);
        fParams1.addRule(CENTER_HORIZONTAL);
        fParams1.topMargin = 10;
        fParams1.leftMargin = 100;

        addView(mHelpView, fParams1);

        mSignatue.setVisibility(View.VISIBLE);

        // The listener always returns true, so this view consumes the whole gesture and keeps
        // receiving MOVE and UP events.
        mSignatue.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {

                // On the first touch the hint image is removed and the field is set to null, so
                // later touches skip that removal.
                if (me.getAction() == MotionEvent.ACTION_DOWN) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    mLastX = (int) me.getRawX() - params.leftMargin;
                    mLastY = (int) me.getRawY() - params.topMargin;
                    mSignatue.setVisibility(View.VISIBLE);
                    if (mHelpView != null) {
                        removeView(mHelpView);
                        mHelpView = null;
                    }
                    Log.i("Touch", "Action Down " + mLastX + " : " + mLastY);
                } else if (me.getAction() == MotionEvent.ACTION_MOVE) {

                    int x_cord = (int) me.getRawX();
                    int y_cord = (int) me.getRawY();

                    // The margins are rebuilt from the raw position minus the stored offset. The
                    // resulting RelativeLayout params keep the size but carry no rules, so the
                    // view is positioned by its margins alone.
                    ViewGroup.MarginLayoutParams marginParams
                            = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
                    marginParams.setMargins(x_cord - mLastX, y_cord - mLastY, 0, 0);
                    Log.i("Touch", "Action Down " + (x_cord - mLastX) + " : " + (y_cord - mLastY));

                    RelativeLayout.LayoutParams layoutParams
                            = new RelativeLayout.LayoutParams(marginParams);
                    v.setLayoutParams(layoutParams);
                } else if (me.getAction() == MotionEvent.ACTION_UP) {

                    // The text is read again here, so a drop is reported only while the edit text
                    // is still non-empty.
                    if (mOnSignatureInsertListener != null) {

                        if (!TextUtils.isEmpty(mFloatingEditText.getText().toString())) {
                            Point point = new Point();
                            point.x = (int) (me.getRawX() - mLastX);
                            // x is the left margin the text ended at. y is the top margin plus
                            // three quarters of the view height: a top of 200 with a height of 80
                            // gives 260.
                            point.y = (int) (me.getRawY() - mLastY) + (v.getHeight() * 3 / 4);

                            Log.v(TAG, "Signature dropped at " + point.x + " "
                                    + point.y + " font file " + mFloatingEditText.getTag());

                            int fontSize = Integer.parseInt(mTxtFontSize.getText().toString());

                            mOnSignatureInsertListener.onSignatureInserted(mFloatingEditText.getText().toString(),
                                    mSelectedTypefaceText.getTypeface(), (String) mFloatingEditText.getTag(), point, fontSize);
                            // Clearing the listener means only the first drop is reported; later
                            // drags still move the text but notify no one unless a listener is set
                            // again.
                            mOnSignatureInsertListener = null;
                        }
                    }
                }

                return true;
            }
        });

    }

    /**
     * Fills the size list with one row per entry of fonts_size_array, the same array the size
     * button's default comes from.
     */
    private class RecyclerFontAdapter extends RecyclerView.Adapter<RecyclerHolder> {

        private String[] fontSizes;

        private RecyclerFontAdapter(Context context) {
            fontSizes = context.getResources().getStringArray(R.array.fonts_size_array);
        }

        @Override
        public RecyclerHolder onCreateViewHolder(ViewGroup parent, int pos) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // The inflated row must contain a TextView with id android.R.id.text1, which
            // RecyclerHolder looks up and casts.
            View view = layoutInflater.inflate(R.layout.spinner_item, parent, false);
            return new RecyclerHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerHolder holder, int pos) {
            String fontSize = fontSizes[pos];
            holder.bindFontSize(fontSize);
        }

        @Override
        public int getItemCount() {
            return fontSizes.length;
        }
    }

    /**
     * Each holder's row sets the size button text and hides the list when clicked.
     */
    public class RecyclerHolder extends RecyclerView.ViewHolder {
        private String mFontSize;
        private TextView mTextView;

        public RecyclerHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(android.R.id.text1);
            mTextView.setTextColor(Color.WHITE);
        }

        public void bindFontSize(String fontSize) {
            mFontSize = fontSize;
            mTextView.setText(mFontSize);
            // The click listener reads mFontSize when clicked, so a recycled holder reports the
            // size it was bound to most recently.
            mTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTxtFontSize.setText(mFontSize);
                    mRecyclerView.setVisibility(GONE);
                }
            });
        }

    }


    public interface OnSignatureInsertListener {
        void onSignatureInserted(String text, Typeface typeface,
                                 String fontUri, Point point, int fontSize);
    }
}
