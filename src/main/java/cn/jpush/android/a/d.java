/*
 * Abstract base for one collection round that gathers arrays from h and s and a string from i,
 * each only when a util.b.c check on an entry of B passes. f() opens a round once until g() closes
 * it and lets the subclass's d() continue; e() moves p from 1 to 2, requests a cell location
 * update, then starts a wifi scan or queues message 5 on handler l. Receiver e and handler f read
 * and write the package-private fields p, r, o, m, A and k, so the three classes share one state
 * machine that ends when f sets p to 3.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.util.ae;

import java.util.Date;

import org.json.JSONArray;

public abstract class d {
    private static final String[] B;
    /**
     * Delay in milliseconds, 15000 after static init, before handler f retries message 10 while
     * d.g still differs from h.a().
     */
    public static int b_3;
    /**
     * When true, e() with e set waits for a broadcast by setting r instead of queueing message 5
     * after 8000 ms; starts true.
     */
    public static boolean c;
    /**
     * Gates the toasts in access$5400; starts false, so toasts appear only after it is set to
     * true.
     */
    static boolean f;
    JSONArray A;
    protected boolean d;
    int g;
    int[] k;
    f l;
    /**
     * While true, handler f ignores message 10; access$5600 clears it when receiver e sees the
     * broadcast it waits for.
     */
    boolean m;
    /**
     * Time at which e() began waiting; receiver e measures against it to pick a 4000 ms delay or
     * an immediate message 5.
     */
    long o;
    /**
     * Round state: e() acts only at 1 and moves to 2, handler f polls only at 2, and message 5
     * sets 3 through access$4200.
     */
    int p;
    /**
     * Set by e() when it waits on a broadcast; receiver e then watches for action z[0].
     */
    boolean r;
    private int t;
    private JSONArray v;
    private boolean w;
    private String z;
    private boolean e = false;
    private boolean q = false;
    private final Date u = new Date();
    boolean x = false;
    private boolean y = false;
    /**
     * Receiver for this collector; class e unregisters it through j once its own scan request
     * succeeds.
     */
    final BroadcastReceiver n = new e(this, (byte) 0);
    Context j;
    b h;
    j s;
    private g i;
    public String a;

    // decodes the string table
    static {
        String[] table = new String[5];
        String encoded = "";
        int step = -1;
        String[] result = table;
        int index = 0;
        // Each pass of this loop turns one encoded string into text, XOR-ing every character with
        // a key picked by its position modulo 5, and stores it at index; step walks the slots 0,
        // 1, 2, 3 and 4, and the last pass publishes the table as B and sets b_3, c and f.
        next: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int skipDecode;
            if (length <= 1) {
                pos = 0;
                skipDecode = 0;
            } else {
                pos = 0;
                skipDecode = 1;
            }
            // One character is handled per turn: the inner loop breaks after a single XOR, and the
            // length check below leaves once pos reaches the end.
            while (true) {
                if (skipDecode == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 119;
                                break;
                            case 1:
                                key = 38;
                                break;
                            case 2:
                                key = 64;
                                break;
                            case 3:
                                key = 7;
                                break;
                            default:
                                key = 109;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    skipDecode = 1;
                    continue;
                }
                if (length <= pos) {
                    String plain = new String(chars).intern();
                    switch (step) {
                        case 0:
                            table[index] = plain;
                            encoded = "";
                            index = 2;
                            table = result;
                            step = 1;
                            continue next;
                        case 1:
                            table[index] = plain;
                            encoded = "";
                            index = 3;
                            table = result;
                            step = 2;
                            continue next;
                        case 2:
                            table[index] = plain;
                            index = 4;
                            table = result;
                            encoded = "";
                            step = 3;
                            continue next;
                        case 3:
                            table[index] = plain;
                            B = result;
                            b_3 = 15000;
                            c = true;
                            f = false;
                            break next;
                        default:
                            table[index] = plain;
                            encoded = "";
                            index = 1;
                            table = result;
                            step = 0;
                            continue next;
                    }
                }
                skipDecode = 0;
            }
        }
    }

    private d(Context context) {
        j = context.getApplicationContext();
        h = new b(context);
        s = new j(context);
        i = new g(context);
    }

    private d(Context context, String label) {
        this(context);
        // A null or empty label falls back to the default held in B[4].
        if (label != null && !"".equals(label)) {
            this.a = label;
        } else {
            this.a = B[4];
        }
    }

    private d(Context context, String label, boolean active) {
        this(context, label);
        this.x = active;
    }

    /**
     * label picks a, active presets x and timedOut presets e; f() clears both x and e again when a
     * round opens.
     */
    public d(Context context, String label, boolean active, boolean timedOut) {
        this(context, label, active);
        e = timedOut;
    }

    /**
     * Ignores value: always sets p to 3 and returns 3.
     */
    static int access$4200(d owner, int value) {
        owner.p = 3;
        return 3;
    }

    /**
     * Does nothing unless f is true; then shows String.valueOf(message) as a short toast, duration
     * 0 being LENGTH_SHORT, on the application context.
     */
    static void access$5400(d owner, Object message) {
        if (f) {
            message.toString();
            ae.b();
            String text = String.valueOf(message);
            Toast.makeText(owner.j, text, 0).show();
        }
    }

    /**
     * True only when all four checks, on B[1], B[0], B[2] and B[3], pass; && stops at the first
     * failure.
     */
    private static boolean a(Context context) {
        return cn.jpush.android.util.b.c(context, B[1]) && cn.jpush.android.util.b.c(context, B[0])
                && cn.jpush.android.util.b.c(context, B[2]) && cn.jpush.android.util.b.c(context, B[3]);
    }

    static boolean access$5500(d owner, Context context) {
        return a(context);
    }

    /**
     * Ignores value: always clears m and returns false.
     */
    static boolean access$5600(d owner, boolean value) {
        owner.m = false;
        return false;
    }

    /**
     * Never returns null: a null from i.d() becomes "".
     */
    public final String a() {
        String value = i.d();
        return value == null ? "" : value;
    }

    public final void a(JSONArray array) {
        this.v = array;
    }

    public final JSONArray b() {
        // Null when the B[1] check fails; otherwise h.b() when h.e() holds, else the v stored by
        // f() or a(JSONArray).
        return !cn.jpush.android.util.b.c(j, B[1]) ? null : h.e() ? h.b() : v;
    }

    public final void b(JSONArray array) {
        A = array;
    }

    public final JSONArray c() {
        // Same as returning A; null stays null.
        return A != null ? A : null;
    }

    public abstract void d();

    /**
     * Acts only in state 1, so calls later in a round are ignored. With wifi on it starts a scan
     * and clears r; with wifi off and e false it queues message 5 at once; otherwise it records o
     * and either queues message 5 after 8000 ms when c is false or sets r to wait for a broadcast.
     */
    public final void e() {
        if (p == 1) {
            CellLocation.requestLocationUpdate();
            p = 2;
            l.sendEmptyMessage(1);
            if (s.b().isWifiEnabled()) {
                s.b().startScan();
                r = false;
            } else if (!e) {
                l.sendEmptyMessageDelayed(5, 0L);
            } else {
                o = System.currentTimeMillis();
                if (!c) {
                    l.sendEmptyMessageDelayed(5, 8000L);
                } else {
                    r = true;
                }
            }
        }
    }

    public final void f() {
        // y keeps a round from opening twice; only g() clears it.
        if (!y) {
            y = true;
            e = false;
            x = false;
            if (cn.jpush.android.util.b.c(j, B[1])) {
                v = h.c();
            } else {
                ae.d();
                v = null;
            }
            if (!cn.jpush.android.util.b.c(j, B[0])) {
                ae.d();
                A = null;
            } else if (!a(j) && !cn.jpush.android.util.b.w(j)) {
                A = null;
            } else {
                w = s.a();
                if (!w) {
                    A = null;
                } else {
                    A = s.c();
                }
            }
            if (!cn.jpush.android.util.b.c(j, B[3])) {
                ae.d();
                z = "";
            } else if (i.a()) {
                i.b();
                // z is replaced only when i.d() is non-null and i.e() lies less than 30000 ms in
                // the past; otherwise z keeps its earlier value.
                if ("" != i.d() && i.d() != null && System.currentTimeMillis() - i.e() < 30000L) {
                    t = 0;
                    z = i.d();
                }
            } else {
                z = "";
            }
            // x was cleared at the start of this method, so here only q decides whether the
            // subclass's d() runs.
            if (!q && !x) {
                d();
            }
        }
    }

    public final void g() {
        // Clearing y lets the next f() open a new round; i.c() runs only when the B[3] check
        // passes and i.a() holds.
        y = false;
        if (cn.jpush.android.util.b.c(j, B[3]) && i.a()) {
            i.c();
        }
    }
}
