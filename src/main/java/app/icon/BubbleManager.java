package app.icon;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.push.action.PushActionHandler;

import org.json.JSONArray;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ad.AdImageLoader;
import app.floatball.icon.CloseIconDialog;
import app.floatball.icon.FloatBallEdgeAnimator;
import app.floatball.icon.FloatBallSnapper;
import app.insets.EdgeInsets;
import ball.CloseListener;
import ball.EdgeAnimator;
import ball.IconPrefs;
import ball.PositionAdjuster;
import ball.SnapAnimator;
import ball.SnapState;
import bratafen.DefaultNotch;
import bratafen.DisplayCutoutNotch;
import bratafen.FringeNotch;
import bratafen.HuaweiNotch;
import bratafen.OppoNotch;
import bratafen.VivoNotch;
import compat.WindowInsetsCompat;
import icon.IconManager;
import iconconfig.IconConfig;
import iconconfig.IconTabs;
import log.Logger2;
import login.LoginManager;
import mathutil.MathUtils;
import notch.Notch;
import notch.NotchInfo;
import res.ResourceUtil;
import ui.insets.InsetsHelper;
import util.ScreenUtil;
import util.thread.ThreadManager;

/**
 * The float ball: a view in its own window over the game activity. A drag moves it, a release
 * docks it half off the nearest edge (FloatBallEdgeAnimator), a tap opens the menu of the icon's
 * tabs, and a bubble shows the newest message on it. It keeps clear of the notch when the game
 * draws into it (setNotchSupport(true)).
 */
public class BubbleManager implements PositionAdjuster, SnapState, CloseListener, View.OnTouchListener {
    private static final String TAG = "YSDK ICON";
    private static volatile BubbleManager instance;

    /** Whether the game draws into the display cutout, so the icon must keep clear of the notch. */
    private boolean notchSupport = false;
    private Notch notch;
    private final List<MsgItem> bubbles = new CopyOnWriteArrayList<>();
    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View ball;
    private EdgeAnimator edgeAnimator;
    private SnapAnimator snapper;
    private PopupWindow bubbleWindow;
    /** The edge the ball is docked at (SnapState's edge states). */
    private int edge;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;

    private BubbleManager() {
    }

    public static BubbleManager getInstance() {
        if (instance == null) {
            synchronized (BubbleManager.class) {
                if (instance == null) {
                    instance = new BubbleManager();
                }
            }
        }
        return instance;
    }

    public void setNotchSupport(boolean support) {
        notchSupport = support;
        Logger2.info(TAG, "setNotchSupport " + support);
    }

    /** The vendor's notch check for this device; the platform's display cutout from API 28. */
    private Notch getNotch() {
        if (notch == null) {
            String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            if (maker.contains("huawei") || maker.contains("honor")) {
                notch = new HuaweiNotch();
            } else if (maker.contains("oppo")) {
                notch = new OppoNotch();
            } else if (maker.contains("vivo")) {
                notch = new VivoNotch();
            } else if (maker.contains("meizu")) {
                notch = new FringeNotch();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                notch = new DisplayCutoutNotch();
            } else {
                notch = new DefaultNotch();
            }
        }
        return notch;
    }

    /**
     * The bands along the screen edges that the ball keeps clear of: those the notch touches when
     * notch support is on, else none.
     */
    public EdgeInsets getSafeInsets(Context context) {
        if (!notchSupport || context == null) {
            return EdgeInsets.EMPTY;
        }
        NotchInfo info = getNotch().getNotch(context);
        Rect r = info.getRect();
        if (!info.hasNotch() || r.isEmpty()) {
            return EdgeInsets.EMPTY;
        }
        int w = ScreenUtil.getScreenWidth(context);
        int h = ScreenUtil.getScreenHeight(context);
        return EdgeInsets.of(r.left <= 0 ? r.right : 0, r.top <= 0 ? r.bottom : 0,
                r.right >= w ? w - r.left : 0, r.bottom >= h ? h - r.top : 0);
    }

    /** Keeps a position of the ball on screen and out of the notch's bands. */
    @Override
    public void adjustPosition(View view, Point point) {
        EdgeInsets safe = getSafeInsets(activity);
        point.x = MathUtils.clamp(point.x, safe.left, ScreenUtil.getScreenWidth(activity) - view.getWidth() - safe.right);
        point.y = MathUtils.clamp(point.y, safe.top, ScreenUtil.getScreenHeight(activity) - view.getHeight() - safe.bottom);
    }

    /** Adds the ball to the current activity's window, where the player last left it. */
    public void showFloatWindow(String iconId) {
        Activity current = YsdkCore.getInstance().getCurrentActivity();
        if (!IconConfig.getInstance().canShowIcon() || current == null) {
            Logger2.info(TAG, "showFloatWindow skipped " + iconId);
            return;
        }
        removeBall();
        Logger2.info(TAG, "showFloatWindow " + iconId);
        activity = current;
        windowManager = current.getWindowManager();
        Context plugin = YsdkCore.getInstance().getPluginContext();
        ball = LayoutInflater.from(plugin).inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_icon_float_ball"), null);
        AdImageLoader.loadInto(IconConfig.getInstance().getIconUrl(),
                (ImageView) ball.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_float_ball_image")), null);
        ball.setOnTouchListener(this);
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        Point saved = IconPrefs.getPosition(LoginManager.getInstance().getLoginRecord().open_id);
        if (saved == null) {
            int start = IconConfig.getInstance().getIconPosition();
            int w = ScreenUtil.getScreenWidth(current);
            int h = ScreenUtil.getScreenHeight(current);
            saved = new Point(start == 1 ? w : start >= 2 ? w / 2 : 0, start == 3 ? h : start == 2 ? 0 : h / 3);
        }
        params.x = saved.x;
        params.y = saved.y;
        edgeAnimator = new FloatBallEdgeAnimator(this, params, windowManager);
        snapper = new FloatBallSnapper(params, windowManager, this);
        // The ball docks once its window has its insets (the cutout is known then), after that
        // first layout.
        InsetsHelper.applyInsets(ball, new InsetsHelper.InsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, InsetsHelper.RelativePadding padding) {
                view.setOnApplyWindowInsetsListener(null);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        dock();
                    }
                });
                return insets;
            }
        });
        windowManager.addView(ball, params);
        refreshBubble();
    }

    /** Removes the ball and its bubbles. */
    public void clearIcon() {
        bubbles.clear();
        removeBall();
    }

    /** Removes the ball's window; its bubbles stay for the next ball. */
    private void removeBall() {
        if (ball == null) {
            return;
        }
        dismissBubble();
        edgeAnimator.cancel();
        snapper.cancel();
        try {
            windowManager.removeView(ball);
        } catch (Exception e) {
            Logger2.warn(TAG, "clearIcon " + e);
        }
        ball = null;
    }

    public void pause() {
        if (ball != null) {
            dismissBubble();
            ball.setVisibility(View.GONE);
        }
    }

    public void resume() {
        if (ball != null) {
            ball.setVisibility(View.VISIBLE);
            refreshBubble();
        }
    }

    /** Tucks the ball back half off its edge. */
    public void hide() {
        dock();
    }

    private void dock() {
        if (ball == null) {
            return;
        }
        int w = ScreenUtil.getScreenWidth(activity);
        int h = ScreenUtil.getScreenHeight(activity);
        edge = nearestEdge(params.x + ball.getWidth() / 2, params.y + ball.getHeight() / 2, w, h);
        edgeAnimator.onStateChange(edge, this);
    }

    /** The edge (SnapState's edge states) closest to the point; left, right, top, bottom on a tie. */
    private static int nearestEdge(int x, int y, int width, int height) {
        int[] distance = {x, width - x, y, height - y};
        int nearest = 0;
        for (int i = 1; i < distance.length; i++) {
            if (distance[i] < distance[nearest]) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                edgeAnimator.cancel();
                snapper.cancel();
                view.setAlpha(1F);
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                dragging = dragging || Math.abs(dx) > slop || Math.abs(dy) > slop;
                if (dragging) {
                    Point to = new Point(startX + dx, startY + dy);
                    adjustPosition(view, to);
                    params.x = to.x;
                    params.y = to.y;
                    windowManager.updateViewLayout(view, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    edgeAnimator.onViewReleased(view);
                    dock();
                } else {
                    showMenu();
                }
                return true;
            default:
                return false;
        }
    }

    /** One entry per tab (marked while it has a red point), then the entry that closes the ball. */
    private void showMenu() {
        final List<IconTabs> tabs = IconConfig.getInstance().getTabList();
        PopupMenu menu = new PopupMenu(activity, ball);
        for (int i = 0; i < tabs.size(); i++) {
            IconTabs tab = tabs.get(i);
            menu.getMenu().add(0, i, i, RedPointMgr.needShowRedPoint(tab.id, tab.ts) ? tab.name + " ●" : tab.name);
        }
        menu.getMenu().add(0, tabs.size(), tabs.size(), YsdkCore.getInstance().getPluginContext()
                .getString(ResourceUtil.getStringIdByName("com_tencent_ysdk_icon_close_confirm")));
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() < tabs.size()) {
                    openTab(tabs.get(item.getItemId()).id, null);
                } else if (CloseIconDialog.shouldShowCloseIcon()) {
                    new CloseIconDialog(activity, BubbleManager.this).show();
                } else {
                    onConfirm();
                }
                return true;
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                dock();
            }
        });
        menu.show();
    }

    /** Opens the H5 page of the tab with that id, with args added to its query. */
    public void openTab(String id, Map<?, ?> args) {
        IconTabs tab = IconConfig.getInstance().getTab(id);
        if (tab == null) {
            Logger2.warn(TAG, "no tab " + id);
            return;
        }
        Uri.Builder url = Uri.parse(tab.url).buildUpon();
        if (args != null) {
            for (Map.Entry<?, ?> e : args.entrySet()) {
                url.appendQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        PushActionHandler.handleAction(YsdkCore.getInstance().getCurrentActivity(), url.build().toString(), 1);
    }

    /** The player confirmed closing the ball: the icon module removes it. */
    @Override
    public void onConfirm() {
        IconManager.getInstance().hide();
    }

    /** The player keeps the ball; the dialog tucks it back through hide(). */
    @Override
    public void onCancel() {
        Logger2.info(TAG, "close cancelled");
    }

    @Override
    public View getView() {
        return ball;
    }

    @Override
    public int getWidth() {
        return ball.getWidth();
    }

    @Override
    public int getHeight() {
        return ball.getHeight();
    }

    /** Adds item as the ball's bubble; the ball peeks out to show it. */
    public void show(MsgItem item) {
        Logger2.info(TAG, "show bubble " + (item == null ? "null" : item.getMessageId()));
        if (item == null) {
            return;
        }
        bubbles.add(item);
        refreshBubble();
        ThreadManager.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                if (ball != null && ball.getVisibility() == View.VISIBLE) {
                    snapper.onStateChange(edge, BubbleManager.this);
                }
            }
        });
    }

    /** The index of the bubble whose message opens url, or -1. */
    public int indexOf(String url) {
        for (int i = 0; i < bubbles.size(); i++) {
            if (bubbles.get(i).getPushButtonUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    public void removeAt(int index) {
        bubbles.remove(index);
        refreshBubble();
    }

    /** Redraws the red point and the newest bubble (on the main thread). */
    public void refreshBubble() {
        ThreadManager.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                if (ball == null) {
                    return;
                }
                ball.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_icon_float_ball_red_point"))
                        .setVisibility(getRedPoints().length() > 0 ? View.VISIBLE : View.GONE);
                dismissBubble();
                if (!bubbles.isEmpty() && ball.getVisibility() == View.VISIBLE) {
                    showBubbleWindow(bubbles.get(bubbles.size() - 1));
                }
            }
        });
    }

    private void showBubbleWindow(final MsgItem item) {
        TextView text = (TextView) LayoutInflater.from(YsdkCore.getInstance().getPluginContext())
                .inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_icon_bubble"), null);
        text.setText(item.getText().isEmpty() ? item.getTitle() : item.getText());
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = bubbles.indexOf(item);
                if (index != -1) {
                    removeAt(index);
                }
                if (!item.getPushButtonUrl().isEmpty()) {
                    PushActionHandler.handleAction(activity, item.getPushButtonUrl(), 8);
                }
            }
        });
        bubbleWindow = new PopupWindow(text, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bubbleWindow.showAsDropDown(ball);
    }

    private void dismissBubble() {
        if (bubbleWindow != null) {
            bubbleWindow.dismiss();
            bubbleWindow = null;
        }
    }

    /** Clears the red point of the tab with that id, up to the tab's current timestamp. */
    public void clearRedPoint(String id) {
        IconTabs tab = IconConfig.getInstance().getTab(id);
        if (tab != null) {
            RedPointMgr.updateRedPointState(id, tab.ts);
        }
    }

    /** The ids of the tabs that show a red point. */
    public JSONArray getRedPoints() {
        JSONArray ids = new JSONArray();
        for (IconTabs tab : IconConfig.getInstance().getTabList()) {
            if (RedPointMgr.needShowRedPoint(tab.id, tab.ts)) {
                ids.put(tab.id);
            }
        }
        return ids;
    }
}
