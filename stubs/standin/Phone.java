/*
 * Drives MainActivity under Robolectric from action lines and prints a text description of the
 * screen after each one. Time moves only when settle idles the main looper. Each action reaches
 * views, listeners or dialog buttons directly rather than through the window's input pipeline and
 * a keyboard, so behaviour that depends on those paths is not exercised.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.quaredor.electrumunity.MainActivity;
import com.quaredor.electrumunity.MldpBluetoothService;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.mail.internet.MimeMessage;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone for the app under Robolectric, its host here: it creates MldpBluetoothService
 * and hands its binder to bindService, keeps the activity stack as a phone does (creates each
 * started activity, brings back the one below a finished one), reads the user's actions one a
 * line and prints the screen after each. The stand-in sabers advertise from the start, and a
 * local SMTP server (GreenMail) takes the app's mail. Actions:
 *   tap ID|TEXT            tap a view (touch down and up), a dialog button or a list row's text
 *   tap LIST N [ID]        tap row N of a list, or view ID inside that row
 *   long LIST N [ID] | long ID   long-press
 *   type ID TEXT           type into a field       done ID    the IME's done key
 *   slide ID VALUE | slide LIST N ID VALUE    move a slider and release it
 *   back                   wait MS                png FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
  public final List<Saber> sabers = new ArrayList<>();
  public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  public GreenMail mail;
  private Toast lastToast;
  private int mailsShown;

  public static void main(String[] args) {
    System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
  }

  /** The start: launches the app against the sabers of stubs/sabers.txt, reading actions from standard input. */
  @Test
  public void run() throws Exception {
    start(Saber.load(System.getProperty("sabers", "stubs/sabers.txt")));
    System.out.print(screen());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
      if (line.isBlank() || line.startsWith("#")) continue;
      System.out.println("$ " + line);
      try {
        act(line.trim());
      } catch (RuntimeException e) {
        System.out.println("!! " + e);
      }
      System.out.print(screen());
      if (stack.isEmpty()) break;
    }
    mail.stop();
  }

  public Phone start(List<Saber> list) {
    mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp").dynamicPort());
    mail.start();
    mail.setUser("alerts@mail.example", "alerts@mail.example", "MAIL_PASSWORD");
    System.setProperty("mail.smtp.host", "127.0.0.1");
    System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
    if (Boolean.getBoolean("phone.log")) org.robolectric.shadows.ShadowLog.stream = System.err;
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    sabers.addAll(list);
    for (Saber saber : sabers) saber.advertise();
    MldpBluetoothService service = Robolectric.buildService(MldpBluetoothService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MldpBluetoothService.class), service.onBind(new Intent(app, MldpBluetoothService.class)));
    stack.add(Robolectric.buildActivity(MainActivity.class).setup());
    settle(0);
    return this;
  }

  public Activity top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  /** Runs what is due, then every 50 ms for ms more, keeping the activity stack after each step. */
  public void settle(long ms) {
    long end = SystemClock.uptimeMillis() + ms;
    do {
      long step = Math.min(50, Math.max(0, end - SystemClock.uptimeMillis()));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
      for (int guard = 0; guard < 20 && keepStack(); guard++) shadowOf(Looper.getMainLooper()).idle();
    } while (SystemClock.uptimeMillis() < end);
  }

  private boolean keepStack() {
    boolean changed = false;
    Application app = RuntimeEnvironment.getApplication();
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
      ComponentName c = next.getComponent();
      // Launches aimed at other packages are dropped here, where a phone would start that other
      // app.
      if (c == null || !c.getPackageName().equals(app.getPackageName())) continue;
      ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
      if (below != null) below.pause();
      try {
        stack.add(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), next).setup());
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      if (below != null) below.stop();
      changed = true;
    }
    for (int i = stack.size() - 1; i >= 0; i--) {
      ActivityController<? extends Activity> ctl = stack.get(i);
      if (!ctl.get().isFinishing()) continue;
      stack.remove(i);
      if (i == stack.size()) {
        ctl.pause();
        if (!stack.isEmpty()) stack.get(i - 1).restart().resume();
        ctl.stop();
      }
      ctl.destroy();
      changed = true;
    }
    return changed;
  }

  /** Carries out one action line and lets the app run what it posts. */
  public Phone act(String line) {
    String[] t = line.split(" ");
    String rest = line.substring(t[0].length()).trim();
    switch (t[0]) {
      case "wait":
        settle(Long.parseLong(rest));
        return this;
      case "back":
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        break;
      case "png":
        png(rest);
        return this;
      case "tap":
        if (!pressDialogButton(rest)) {
          View row = rowOf(t);
          View v = row == null ? find(top().getWindow().getDecorView(), rest) : t.length > 3 ? find(row, t[3]) : row;
          if (v == null) throw new IllegalArgumentException("no view " + rest);
          if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
          } else {
            touch(v);
          }
        }
        break;
      case "long": {
        View row = rowOf(t);
        View v = row == null ? find(top().getWindow().getDecorView(), rest) : t.length > 3 ? find(row, t[3]) : row;
        // Fires the long-click at once, without a touch held down for the long-press timeout.
        v.performLongClick();
        break;
      }
      case "type": {
        EditText e = (EditText) find(top().getWindow().getDecorView(), t[1]);
        if (!e.onCheckIsTextEditor()) throw new IllegalArgumentException(t[1] + " takes no typing");
        e.requestFocus();
        // The whole text is set in one call, so a TextWatcher sees one change instead of one per
        // key or commit an IME would send.
        e.setText(line.substring(line.indexOf(t[1]) + t[1].length()).trim());
        break;
      }
      // Calls the editor action as the keyboard's done key would, though no keyboard is shown.
      case "done":
        ((EditText) find(top().getWindow().getDecorView(), t[1])).onEditorAction(EditorInfo.IME_ACTION_DONE);
        break;
      case "slide": {
        View row = rowOf(t);
        SeekBar bar = (SeekBar) (row != null ? find(row, t[3]) : find(top().getWindow().getDecorView(), t[1]));
        SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        if (l != null) l.onStartTrackingTouch(bar);
        // setProgress on its own already reports onProgressChanged with fromUser false when the
        // value changes. The listener therefore gets that call and then the one below with true,
        // where a drag by hand gives only true.
        bar.setProgress(Integer.parseInt(t[t.length - 1]));
        if (l != null) l.onProgressChanged(bar, bar.getProgress(), true);
        if (l != null) l.onStopTrackingTouch(bar);
        break;
      }
      default:
        throw new IllegalArgumentException("unknown action " + t[0]);
    }
    settle(0);
    return this;
  }

  /**
   * Both events go straight to the view at its own centre, so parent groups never see or intercept
   * them, unlike a finger's events, which enter through the window.
   */
  private static void touch(View v) {
    long now = SystemClock.uptimeMillis();
    float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
    v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  private boolean pressDialogButton(String text) {
    for (Dialog d : shownDialogs()) {
      if (!(d instanceof android.app.AlertDialog)) continue;
      for (int which : new int[] {-1, -2, -3}) {
        Button b = ((android.app.AlertDialog) d).getButton(which);
        if (b != null && b.isShown() && b.getText().toString().equalsIgnoreCase(text)) {
          b.performClick();
          settle(0);
          return true;
        }
      }
    }
    return false;
  }

  /** "LIST N ..." names row N of a list on the screen; null when the words name no list. */
  private View rowOf(String[] t) {
    if (t.length < 3 || !t[2].matches("\\d+")) return null;
    View v = find(top().getWindow().getDecorView(), t[1]);
    if (!(v instanceof ListView)) return null;
    ListView list = (ListView) v;
    int position = Integer.parseInt(t[2]);
    if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
      list.setSelection(position);
      settle(0);
    }
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    if (row == null) throw new IllegalArgumentException("no row " + position + " shown in " + t[1]);
    return row;
  }

  /** A shown view by id name, or by its text; a text inside a list row names the row. */
  View find(View root, String key) {
    if (root.getId() != View.NO_ID && key.equals(idName(root))) return root;
    if (root instanceof TextView && root.isShown() && key.equals(((TextView) root).getText().toString())) {
      for (View v = root; v.getParent() instanceof View; v = (View) v.getParent()) {
        if (v.getParent() instanceof ListView && !root.isClickable() && !root.hasOnClickListeners()) return v;
      }
      return root;
    }
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        View found = find(g.getChildAt(i), key);
        if (found != null) return found;
      }
    }
    return null;
  }

  static String idName(View v) {
    if (v.getId() == View.NO_ID) return "";
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return "";
    }
  }

  public List<Dialog> shownDialogs() {
    List<Dialog> shown = new ArrayList<>();
    for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
    return shown;
  }

  /** What the screen shows now, and what passed since the last call. */
  public String screen() {
    StringBuilder out = new StringBuilder();
    if (stack.isEmpty()) return "== (app closed)\n";
    out.append("== ").append(top().getClass().getSimpleName()).append('\n');
    describe(top().getWindow().getDecorView(), out, "  ");
    for (Dialog d : shownDialogs()) {
      out.append("  dialog: ").append(shadowOf(d).getTitle());
      if (d instanceof android.app.AlertDialog) {
        out.append(" | ").append(shadowOf((android.app.AlertDialog) d).getMessage());
        for (int which : new int[] {-1, -2, -3}) {
          Button b = ((android.app.AlertDialog) d).getButton(which);
          if (b != null && b.isShown()) out.append(" [").append(b.getText()).append(']');
        }
      }
      out.append('\n');
    }
    if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
      lastToast = ShadowToast.getLatestToast();
      out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
    }
    for (Saber saber : sabers) {
      for (String l : saber.log) out.append("  ").append(l).append('\n');
      saber.log.clear();
    }
    MimeMessage[] got = mail.getReceivedMessages();
    for (; mailsShown < got.length; mailsShown++) {
      try {
        out.append("  mail to ").append(String.join(",", got[mailsShown].getHeader("To"))).append(" from ")
            .append(got[mailsShown].getHeader("From")[0]).append('\n');
      } catch (Exception e) {
        out.append("  mail: ").append(e).append('\n');
      }
    }
    return out.toString();
  }

  private void describe(View v, StringBuilder out, String indent) {
    if (!v.isShown() || v.getParent() instanceof View && v.getTop() >= ((View) v.getParent()).getHeight()) return;
    if (v instanceof ListView) {
      ListView list = (ListView) v;
      out.append(indent).append("list ").append(idName(v)).append(":\n");
      for (int i = 0; i < list.getChildCount(); i++) {
        StringBuilder row = new StringBuilder();
        describe(list.getChildAt(i), row, "");
        if (row.length() == 0) continue;
        out.append(indent).append("  [").append(list.getFirstVisiblePosition() + i).append("] ")
            .append(row.toString().trim().replace("\n", " | ")).append('\n');
      }
      return;
    }
    String id = idName(v);
    if (v instanceof SeekBar) {
      out.append(indent).append(id).append(" = ").append(((SeekBar) v).getProgress()).append('/')
          .append(((SeekBar) v).getMax()).append('\n');
    } else if (v instanceof TextView) {
      TextView tv = (TextView) v;
      String text = tv.getText().toString();
      if (v instanceof CompoundButton) text += ((CompoundButton) v).isChecked() ? " (on)" : " (off)";
      if (!text.isEmpty() || v instanceof EditText) {
        String shape = v instanceof EditText ? "{" + text + "}" : v instanceof Button ? "[" + text + "]" : text;
        out.append(indent).append(id.isEmpty() ? "" : id + ": ").append(shape).append('\n');
      }
    } else if (v instanceof ImageView) {
      StringBuilder img = new StringBuilder();
      if (((ImageView) v).getDrawable() != null) {
        int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
        if (res > 0 && !v.getResources().getResourceEntryName(res).equals("blank")) {
          img.append(" @").append(v.getResources().getResourceEntryName(res));
        }
      }
      if (v.getBackground() instanceof ColorDrawable) {
        img.append(String.format(" #%06X", ((ColorDrawable) v.getBackground()).getColor() & 0xFFFFFF));
      }
      if (img.length() > 0) out.append(indent).append(id).append(img).append('\n');
    } else if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), out, indent);
    }
  }

  public void png(String file) {
    View root = top().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream f = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
