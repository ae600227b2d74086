/*
 * Plays a saber at the far end of the app's Bluetooth LE link. It answers the app's lines from
 * fields held in memory, spaces its replies 20 ms apart on the main looper, and drops any reply
 * whose link has since closed or been replaced. Its radio side is simplified: one fixed
 * advertisement repeated every 100 ms, a link that connects as soon as the main looper runs, and a
 * signal strength taken from its rssi field.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in saber: a device is not rebuilt, so this plain stand-in lets the app's code run. It
 * sits on Robolectric's Bluetooth shadows, advertises "NAME_TYPE" with the MLDP service, serves
 * the MLDP data characteristic, reads the app's writes as lines ("<NNNN" checksums, "*", "~"
 * acks, commands), acks each command with "~" and answers from its own state in the form
 * MainActivity.checkIncomming reads: text, '>', the sum of the text's characters without '+' and
 * '-', '\r'.
 */
public class Saber {
  static final UUID SERVICE = UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
  static final UUID DATA = UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");
  static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  static final String[] TYPES = {"q", "n", "o", "h", "s", "p", "t", "c", "b", "l", "f", "x"};

  public String name;
  public final String type;
  public final String address;
  public String password;
  public final float hardwareRev;
  public final float softwareRev;
  public int volume = 50;
  public int battery = 380;
  public int rssi = -60;
  public boolean on = true;
  /** A saber out of reach of its replies: it still reads what the app writes. */
  public boolean quiet;
  /** Settings the app sets and reads back, keyed by their command ("MSS", "SS4", "EQB", ...). */
  public final Map<String, Integer> settings = new LinkedHashMap<>();
  /** Blade colour profiles: blade r,g,b,w then flicker r,g,b,w, clash r,g,b,w. */
  public final int[][] blades = new int[12][12];
  public int bladeProfile;
  public int pixelProfile;
  /** Sound banks (D2) and fonts (D3): name to its files "name;type;id" (D3: "file.wav;flags"). */
  public final Map<String, List<String>> banks = new LinkedHashMap<>();
  /** Every sound by bank as "name;type;id", the form of the WAVEFILES stream (on D2 the banks themselves). */
  public final Map<String, List<String>> sounds;
  private String savingBank = "";
  public final List<String> customBanks = new ArrayList<>();
  public final Map<String, Boolean> smooth = new LinkedHashMap<>();
  public int currentFont;
  public int userProfile;
  /** Lines exchanged since the phone last printed them: "NAME > " from the app, "NAME < " from here. */
  public final List<String> log = new ArrayList<>();

  private BluetoothGatt gatt;
  private BluetoothGattCallback app;
  private BluetoothGattCharacteristic data;
  private final StringBuilder in = new StringBuilder();
  private int checksum = -1;
  private boolean loggedIn;
  private ScanResult advert;
  private long nextReply;
  private final List<String> pending = new ArrayList<>();

  public Saber(String name, String type, String address, String password, float hardwareRev, float softwareRev) {
    this.name = name;
    this.type = type;
    this.address = address;
    this.password = password;
    this.hardwareRev = hardwareRev;
    this.softwareRev = softwareRev;
    for (String k : new String[] {"MSS", "MSE", "MSP", "MSR", "MSD", "MSF", "MSH"}) settings.put(k, 20 + settings.size() * 5);
    settings.put("MSF", 5);
    for (String k : new String[] {"MSA", "MSO", "MSL", "MST"}) settings.put(k, 1);
    for (String k : new String[] {"MCA", "MCB", "MCC", "MCD", "MCE", "MCF", "MCI"}) settings.put(k, 3);
    settings.put("MCG", 40);
    settings.put("MCH", 50);
    for (int i = 0; i < 10; i++) settings.put("SS" + i, i == 0 ? 0 : 10 * i);
    settings.put("SS2", 5);
    settings.put("EQB", 108);
    settings.put("EQM", 119);
    settings.put("EQT", 59);
    for (int i = 1; i <= 4; i++) {
      settings.put("XH" + i, 4 + i);
      settings.put("XL" + i, i);
    }
    for (int p = 0; p < 12; p++) {
      blades[p] = new int[] {20 * p + 10, 255 - 20 * p, 40, 0, 255, 255, 255, 0, 200, 200, 0, 0};
    }
    settings.put("FWA", 1);
    settings.put("FD", 20);
    settings.put("CD", 150);
    settings.put("BCO", 1);
    String[] files = {"font", "poweron", "poweroff", "hum", "swing", "clash", "blaster", isD2() ? "lockup" : "flockup"};
    String[] kinds = {"q", "n", "o", "h", "s", "c", "b", "l"};
    String[] fonts = {"ZEUS", "RAVEN", "ORACLE"};
    sounds = isD2() ? banks : new LinkedHashMap<>();
    for (int f = 0; f < fonts.length; f++) {
      List<String> list = new ArrayList<>();
      List<String> d3 = new ArrayList<>();
      for (int i = 0; i < files.length; i++) {
        list.add(files[i] + ";" + kinds[i] + ";" + String.format("%04d", 10 * f + i + 1));
        d3.add(files[i] + "01.wav;0");
      }
      sounds.put(fonts[f], list);
      if (!isD2()) banks.put(fonts[f], d3);
      smooth.put(fonts[f], f == 0);
    }
    if (isD2()) {
      banks.put("MYMIX", new ArrayList<>(Arrays.asList("hum;h;0004", "clash;c;0016", "font;q;0021")));
      customBanks.add("MYMIX");
    }
  }

  /** Settings file: one saber a line, "name type address password hardwareRev softwareRev"; type "-" is none. */
  public static List<Saber> load(String path) throws IOException {
    List<Saber> sabers = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
      String[] f = line.trim().split("\\s+");
      if (f.length < 6 || f[0].startsWith("#")) continue;
      sabers.add(new Saber(f[0], f[1].equals("-") ? "" : f[1], f[2], f[3], Float.parseFloat(f[4]), Float.parseFloat(f[5])));
    }
    return sabers;
  }

  public boolean isD2() {
    return hardwareRev <= 1 || type.isEmpty();
  }

  public String advertisedName() {
    return type.isEmpty() ? name : name + "_" + type;
  }

  /** Starts advertising: every scan the app starts from now on finds this saber. */
  public void advertise() {
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    shadowOf(device).setName(advertisedName());
    shadowOf(device).setGattConnectionInterceptor(this::accept);
    byte[] uuid = new byte[16];
    long lo = SERVICE.getLeastSignificantBits(), hi = SERVICE.getMostSignificantBits();
    for (int i = 0; i < 8; i++) {
      uuid[i] = (byte) (lo >>> (8 * i));
      uuid[8 + i] = (byte) (hi >>> (8 * i));
    }
    byte[] nameBytes = advertisedName().getBytes(StandardCharsets.UTF_8);
    byte[] record = new byte[3 + 18 + 2 + nameBytes.length];
    System.arraycopy(new byte[] {2, 1, 6, 17, 7}, 0, record, 0, 5);
    System.arraycopy(uuid, 0, record, 5, 16);
    record[21] = (byte) (nameBytes.length + 1);
    record[22] = 9;
    System.arraycopy(nameBytes, 0, record, 23, nameBytes.length);
    boolean first = advert == null;
    // Built once per advertise call, so every beacon repeats this timestamp and rssi, whereas each
    // report from a real scan carries its own time and signal reading.
    advert = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
    if (first) beacon();
  }

  /** An advertisement every 100 ms, reported to each scan running then whose filters match it. */
  private void beacon() {
    if (advert == null) return;
    BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    if (scanner != null) {
      for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
        boolean match = scan.scanFilters() == null || scan.scanFilters().isEmpty();
        for (ScanFilter f : scan.scanFilters() == null ? new ArrayList<ScanFilter>() : scan.scanFilters()) match |= f.matches(advert);
        // Always reported as CALLBACK_TYPE_ALL_MATCHES and at once, whatever callback type or
        // report delay the scan's settings asked for, unlike Android, which honours them.
        if (match && scan.scanCallback() != null) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
      }
    }
    new Handler(Looper.getMainLooper()).postDelayed(this::beacon, 100);
  }

  void stopAdvertising() {
    advert = null;
  }

  /** A GATT client of the app's reached this saber: offer the MLDP service and connect. */
  private void accept(BluetoothGatt newGatt) {
    if (!on) return;
    BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(DATA,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
    service.addCharacteristic(characteristic);
    shadowOf(newGatt).addDiscoverableService(service);
    shadowOf(newGatt).allowCharacteristicNotification(characteristic);
    shadowOf(newGatt).setRssi(rssi);
    BluetoothGattCallback appCallback = shadowOf(newGatt).getGattCallback();
    shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
      @Override
      public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
        if (state == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
          loggedIn = false;
          pending.clear();
        }
        appCallback.onConnectionStateChange(g, status, state);
      }

      @Override
      public void onServicesDiscovered(BluetoothGatt g, int status) {
        appCallback.onServicesDiscovered(g, status);
      }

      @Override
      public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        try {
          received(c.getValue());
        } catch (RuntimeException e) {
          log.add(name + " ignored: " + e);
        }
        appCallback.onCharacteristicWrite(g, c, status);
      }

      @Override
      public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        appCallback.onDescriptorWrite(g, d, status);
      }

      @Override
      public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
        // Passes on the rssi field instead of the value given, so a remote RSSI read always
        // reports the strength the saber was set to.
        appCallback.onReadRemoteRssi(g, rssi, status);
      }
    });
    new Handler(Looper.getMainLooper()).post(() -> {
      gatt = newGatt;
      data = characteristic;
      app = appCallback;
      loggedIn = false;
      in.setLength(0);
      newGatt.connect();
    });
  }

  private void received(byte[] bytes) {
    in.append(new String(bytes, StandardCharsets.UTF_8));
    int end;
    while ((end = in.indexOf("\n")) >= 0) {
      String line = in.substring(0, end);
      in.delete(0, end + 1);
      if (line.startsWith("<") && line.substring(1).matches("\\d+")) {
        checksum = Integer.parseInt(line.substring(1));
      } else if (!line.equals("*") && !line.startsWith("~")) {
        int sum = 0;
        for (char c : line.toCharArray()) sum += c;
        log.add(name + " > " + line);
        if (checksum >= 0 && checksum != sum) {
          send("XXX");
        } else {
          ack();
          command(line);
        }
        checksum = -1;
      }
    }
  }

  private void ack() {
    schedule("~\r");
  }

  /** Sends one reply line, a little after the one before, as notifications come in over the air. */
  void send(String text) {
    if (quiet) return;
    int sum = 0;
    for (char c : text.toCharArray()) if (c != '+' && c != '-') sum += c;
    log.add(name + " < " + text);
    schedule(text + ">" + sum + "\r");
  }

  private void schedule(String raw) {
    if (quiet) return;
    BluetoothGatt link = gatt;
    long now = SystemClock.uptimeMillis();
    nextReply = Math.max(now, nextReply) + 20;
    new Handler(Looper.getMainLooper()).postAtTime(() -> {
      if (link != gatt || !shadowOf(link).isConnected()) return;
      data.setValue(raw);
      app.onCharacteristicChanged(link, data);
    }, nextReply);
  }

  /** Drops the link from the saber's side, as after a rename or a power down. */
  void dropLink() {
    BluetoothGatt link = gatt;
    // Ends the link by calling disconnect on the app's own BluetoothGatt, which is the client-side
    // call, rather than from the peripheral's end as a device going away would.
    new Handler(Looper.getMainLooper()).postAtTime(() -> link.disconnect(), nextReply + 50);
  }

  void command(String line) {
    if (line.startsWith("XS,")) {
      if (!line.substring(3).equals(password)) {
        send("BADPASS");
        return;
      }
      loggedIn = true;
      if (!isD2()) sendBanks(false);
      send("SRev:" + softwareRev);
      send("Vol:" + (isD2() ? String.valueOf(volume / 10) : String.valueOf(volume)));
      send("Batt:" + battery);
      if (!isD2()) {
        List<String> fonts = new ArrayList<>(banks.keySet());
        for (String font : fonts) send("SD," + (smooth.get(font) ? 1 : 0) + "," + font);
        send("Fonty:" + currentFont);
      }
      send("HRev:" + hardwareRev);
      return;
    }
    if (!loggedIn) return;
    String key3 = line.length() >= 3 ? line.substring(0, 3) : line;
    String value = line.length() > 3 ? line.substring(3) : "";
    if (line.startsWith("SL")) {
      volume = Integer.parseInt(line.substring(2));
    } else if (line.startsWith("Xn")) {
      name = line.substring(2);
      advertise();
      dropLink();
    } else if (line.startsWith("Xp")) {
      boolean good = line.substring(2).matches("\\d{4}");
      if (good) password = line.substring(2);
      send(good ? "PASSACC" : "PASSDEC");
    } else if (line.equals("XZ")) {
      on = false;
      stopAdvertising();
      dropLink();
    } else if (line.equals("!!!") || line.startsWith("XW,")) {
      sendBanks(line.equals("!!!"));
    } else if (line.startsWith("XF")) {
      currentFont = Integer.parseInt(line.substring(2));
    } else if (line.startsWith("&")) {
      saveBankLine(line.substring(1).split(","));
    } else if (line.equals("END") && isD2()) {
      send("saved");
    } else if (line.equals("END")) {
      for (String reply : new String[] {"Dir Success", "Start Copy", "Copy success", "FONT CREATED", "ComDone"}) send(reply);
      if (smooth.putIfAbsent(savingBank, false) == null) send("SD,0," + savingBank);
    } else if (line.startsWith("WCP")) {
      for (int p = 0; p < 12; p++) send(String.format("[%d,%X,%X,%X,%X", p, blades[p][0], blades[p][1], blades[p][2], blades[p][3]));
      profileReply();
    } else if (key3.equals("NCP") && Integer.parseInt(value) < blades.length) {
      bladeProfile = Integer.parseInt(value);
      profileReply();
    } else if (key3.equals("BPP")) {
      pixelProfile = Integer.parseInt(value);
    } else if (line.matches("[BFC]C[RGBW]\\d{3}")) {
      int group = "BFC".indexOf(line.charAt(0));
      blades[bladeProfile][group * 4 + "RGBW".indexOf(line.charAt(2))] = Integer.parseInt(value);
    } else if (line.startsWith("FD") || line.startsWith("CD")) {
      settings.put(line.substring(0, 2), Integer.parseInt(line.substring(2)));
    } else if (line.equals("XM")) {
      motionReply();
    } else if (line.equals("XB")) {
      for (int i = 0; i < 10; i++) send(i + "B," + settings.get("SS" + i));
    } else if (line.equals("EQR")) {
      String[] keys = {"EQB", "EQM", "EQT", "XH1", "XH2", "XH3", "XH4", "XL1", "XL2", "XL3", "XL4"};
      for (int i = 0; i < keys.length; i++) send(Integer.toHexString(i).toUpperCase() + "E," + settings.get(keys[i]));
    } else if (line.startsWith("XC")) {
      for (String file : banks.getOrDefault(line.substring(2), new ArrayList<>())) send("^" + file);
      send("FilesSENT");
    } else if (line.startsWith("XY")) {
      muteFile(line.charAt(2) == '1', line.substring(4));
    } else if (key3.equals("NUP")) {
      userProfile = Integer.parseInt(value);
    } else if (line.equals("XU")) {
      List<String> fonts = new ArrayList<>(banks.keySet());
      for (int n = 1; n <= 7; n++) {
        int[] c = blades[n];
        String[] fields = {"_a" + n + "," + fonts.get(n % fonts.size()),
            String.format("_b,%d,%d,%d,%d", c[0], c[1], c[2], c[3]), String.format("_c,%d,%d,%d,%d", c[8], c[9], c[10], c[11]),
            "_d," + volume, String.format("_f,%d,%d,%d,%d", c[4], c[5], c[6], c[7]), "_g," + settings.get("MSS"),
            "_h," + settings.get("MSE"), "_i," + settings.get("MSF"), "_j," + settings.get("MSH"), "_k," + n};
        for (String f : fields) send(f);
      }
    } else if (line.startsWith("XH") || line.startsWith("XL")) {
      settings.put(key3, Integer.parseInt(value));
      if (line.startsWith("XL4")) {
        smooth.put(new ArrayList<>(banks.keySet()).get(currentFont), true);
        send("NewSMOOTH");
      }
    } else if (line.matches("(MS[A-Z]|MC[A-I]|EQ[BMT]|SS\\d|FWA|BCO)\\d{3}")) {
      settings.put(key3, Integer.parseInt(value));
      if (key3.equals("BCO")) send("saved");
    }
  }

  private void profileReply() {
    int[] c = blades[bladeProfile];
    send(String.format("b,%X,%X,%X,%X", c[0], c[1], c[2], c[3]));
    send(String.format("f,%X,%X,%X,%X", c[4], c[5], c[6], c[7]));
    send(String.format("c,%X,%X,%X,%X", c[8], c[9], c[10], c[11]));
    send(String.format("x,%X,%X,%X,%X,%X", settings.get("FWA"), settings.get("FD"), settings.get("CD"), settings.get("BCO"), bladeProfile));
    send("PP," + pixelProfile);
  }

  private void motionReply() {
    if (isD2()) {
      String[][] d2 = {{"m1", "MSS"}, {"m2", "MSE"}, {"si", "MSP"}, {"fs", "MSR"}, {"sm", "MSD"}, {"al", "MSA"},
          {"cs", "MSO"}, {"c1", "MSF"}, {"c2", "MSH"}};
      for (String[] k : d2) send(k[0] + "," + settings.get(k[1]));
      return;
    }
    String[] d3 = {"MSS", "MSE", "MSP", "MSR", "MSD", "MSA", "MSO", "MST", "MCA", "MCB", "MCC", "MCD", "MCE", "MCF",
        "MCI", "MSF", "MCG", "MCH"};
    for (int i = 0; i < d3.length; i++) send(Character.toUpperCase(Character.forDigit(i, 18)) + "C," + settings.get(d3[i]));
  }

  /** The WAVEFILES stream: the count of lines to come, each bank's header and files, DONE. */
  private void sendBanks(boolean sdOnly) {
    List<String> lines = new ArrayList<>();
    for (Map.Entry<String, List<String>> bank : sounds.entrySet()) {
      boolean custom = customBanks.contains(bank.getKey());
      if (sdOnly && custom) continue;
      lines.add((custom ? "-" : "+") + bank.getKey());
      lines.addAll(bank.getValue());
    }
    log.add(name + " < WAVEFILES>" + (lines.size() + 1));
    schedule("WAVEFILES>" + (lines.size() + 1) + "\r");
    for (String line : lines) send(line);
    send("DONE");
  }

  /** "&bank,type,NN,id": NN 00 starts the type afresh; id 0000 is an empty type. */
  private void saveBankLine(String[] f) {
    int id = Integer.parseInt(f[3]) % 1000;
    String fileName = "sound" + id;
    for (List<String> list : sounds.values()) {
      for (String file : list) {
        String[] p = file.split(";");
        if (p.length == 3 && Integer.parseInt(p[2]) % 1000 == id) fileName = p[0];
      }
    }
    savingBank = f[0];
    List<String> files = banks.computeIfAbsent(f[0], k -> new ArrayList<>());
    if (!isD2()) {
      if (!f[3].equals("0000")) files.add(fileName + "01.wav;" + (Integer.parseInt(f[3]) >= 1000 ? 2 : 0));
      return;
    }
    if (!smooth.containsKey(f[0]) && !customBanks.contains(f[0])) customBanks.add(f[0]);
    if (f[2].equals("00")) files.removeIf(file -> file.split(";")[1].equals(f[1]));
    if (!f[3].equals("0000")) files.add(fileName + ";" + f[1] + ";" + f[3]);
  }

  private void muteFile(boolean mute, String fontAndFile) {
    String[] p = fontAndFile.split("/");
    List<String> files = banks.getOrDefault(p[0], new ArrayList<>());
    for (int i = 0; i < files.size(); i++) {
      String[] f = files.get(i).split(";");
      if (f[0].toLowerCase().replace(".wav", "").equals(p[1].toLowerCase())) {
        int flags = Integer.parseInt(f[1]);
        files.set(i, f[0] + ";" + (mute ? flags | 2 : flags & ~2));
      }
    }
  }
}
