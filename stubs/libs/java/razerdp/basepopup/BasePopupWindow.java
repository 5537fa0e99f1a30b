package razerdp.basepopup;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Stand-in for BasePopup 2.x's BasePopupWindow, written from this app's calls: the content from
 * onCreateContentView() (made in the constructor) is laid over the activity's content right under
 * the anchor, on a dim background that a tap dismisses. It plays the show and dismiss animations,
 * takes the back key while it shows (dismissing only if setBackPressEnable(true)) and tells its
 * dismiss listener once it is gone.
 */
public abstract class BasePopupWindow {

    private static final int MASK_COLOR = 0x99000000;

    private final Context mContext;
    private final FrameLayout mMask;
    private final View mContentView;
    private boolean mBackPressEnable = true;
    private boolean mAlignBackground;
    private boolean mDismissing;
    private OnDismissListener mOnDismissListener;

    public BasePopupWindow(Context context) {
        mContext = context;
        mMask = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                    return super.dispatchKeyEvent(event);
                }
                if (mBackPressEnable && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        };
        mMask.setBackgroundColor(MASK_COLOR);
        mMask.setFocusableInTouchMode(true);
        mMask.setOnClickListener(v -> dismiss());
        mContentView = onCreateContentView();
        // Taps on the content itself must not reach the mask.
        mContentView.setClickable(true);
        if (mContentView.getLayoutParams() == null) {
            mContentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mMask.addView(mContentView);
    }

    public abstract View onCreateContentView();

    protected View createPopupById(@LayoutRes int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, mMask, false);
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public void setBackPressEnable(boolean backPressEnable) {
        mBackPressEnable = backPressEnable;
    }

    /** true: the dim background starts under the anchor too, leaving the anchor uncovered. */
    public void setAlignBackground(boolean alignBackground) {
        mAlignBackground = alignBackground;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void showPopupWindow(View anchor) {
        if (mMask.getParent() != null) {
            return;
        }
        ViewGroup root = anchor.getRootView().findViewById(android.R.id.content);
        int[] anchorAt = new int[2];
        int[] rootAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        root.getLocationInWindow(rootAt);
        int top = anchorAt[1] + anchor.getHeight() - rootAt[1];
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) mContentView.getLayoutParams()).topMargin = mAlignBackground ? 0 : top;
        maskParams.topMargin = mAlignBackground ? top : 0;
        root.addView(mMask, maskParams);
        mMask.requestFocus();
        Animation animation = onCreateShowAnimation();
        if (animation != null) {
            mContentView.startAnimation(animation);
        }
    }

    /** Plays the dismiss animation, then removes the popup and tells the listener. */
    public void dismiss() {
        if (mMask.getParent() == null || mDismissing) {
            return;
        }
        mDismissing = true;
        long duration = 0;
        Animation animation = onCreateDismissAnimation();
        if (animation != null) {
            animation.setFillAfter(true);
            mContentView.startAnimation(animation);
            duration = animation.getDuration();
        }
        mMask.postDelayed(() -> {
            mContentView.clearAnimation();
            ((ViewGroup) mMask.getParent()).removeView(mMask);
            mDismissing = false;
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        }, duration);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
