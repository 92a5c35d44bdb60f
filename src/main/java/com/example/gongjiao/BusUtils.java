/*
 * Answers bus queries for a city either from the server or from the city's offline SQLite
 * database. The static getList picks the source from the bus_method preference. "0" means online:
 * it downloads inputlist.php and splits the reply on "_". Any other value builds a BusUtils for
 * <city>.db and dispatches by type to the query methods. Each instance method goes through list or
 * query, which open the database only if its file exists, copy every row into memory and close it
 * again, so no cursor or connection outlives a call.
 */
package com.example.gongjiao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.DBHelper;
import com.example.xiaoyuantong.HttpDownloader;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 公交数据库：newbst.db（省份 province、城市 city、机场 airport）与各城市的 <code>.db
 * （版本 t_version、线路 line(name,circle,info)、站点 stop(line,kind,seq,name)，kind 0 去程、1 返程）
 */
public class BusUtils {

	private Context context;
	private String dbName;

	public BusUtils(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	/** 数据库文件不存在时为 null（不新建文件） */
	private SQLiteDatabase open() {
		// Checking the file first makes a missing city database come back as null, which query
		// turns into an empty result.
		if (!new File(XytUtil.getDBPath(dbName)).exists()) {
			return null;
		}
		return new DBHelper(context, dbName).getWritableDatabase();
	}

	/** 查询结果的各行各列；出错或无数据库时为空 */
	private List<String[]> query(String sql, String... args) {
		List<String[]> result = new ArrayList<String[]>();
		SQLiteDatabase db = open();
		if (db == null) {
			return result;
		}
		try {
			// Query errors are logged and swallowed; rows read before the error are kept, and the
			// database is still closed below.
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// Every column is read as a string, so numeric results such as seq differences
					// come back as text, e.g. "3".
					row[i] = cursor.getString(i);
				}
				result.add(row);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}

	/** 查询结果的第一列 */
	private String[] list(String sql, String... args) {
		List<String[]> rows = query(sql, args);
		String[] result = new String[rows.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = rows.get(i)[0];
		}
		return result;
	}

	/** 城市离线数据库是否已下载 */
	public boolean dbExist(String city) {
		return city != null && new File(XytUtil.getDBPath(city + ".db")).exists();
	}

	/** 第 province 个省份的城市 */
	public String[] getCity(int province) {
		return list("select name from city where pid = ? order by rowid", province + "");
	}

	/** 离线数据库的版本 yyyyMMddHHmmss，没有时为 "" */
	public String getBusDbVersion() {
		String[] ver = list("select ver from t_version");
		return ver.length == 0 ? "" : ver[0];
	}

	/** 名称含有 checi 的线路 */
	public String[] getCheciSelection(String checi) {
		// instr(name, ?) > 0 is a substring match, so "1" finds both "1路" and "11路"; results keep
		// table order.
		return list("select name from line where instr(name, ?) > 0 order by rowid", checi);
	}

	/** 名称含有 chezhan 的车站 */
	public String[] getChezhanSelection(String chezhan) {
		// distinct is needed because the same stop name appears once per line and direction.
		return list("select distinct name from stop where instr(name, ?) > 0 order by name", chezhan);
	}

	/** 经过车站的线路 */
	public String[] getChezhanResult(String chezhan) {
		return list("select name from line where name in (select line from stop where name = ?) order by rowid",
				chezhan);
	}

	/** 线路去程的车站 */
	public String[] getCheciStops(String checi) {
		return list("select name from stop where line = ? and kind = 0 order by seq", checi);
	}

	/**
	 * 一条线路一个方向：subtitle、circle（"0"/"1"）、status，result 第 0 行为线路信息，其后为 "n:站名"
	 */
	public HashMap<String, Object> getCheciResult(String checi, int kind) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<String[]> line = query("select circle, info from line where name = ?", checi);
		String circle = "0";
		String subtitle = "没有找到该线路";
		String info = "";
		if (line.size() > 0) {
			circle = line.get(0)[0];
			info = line.get(0)[1];
			String[] stops = list("select name from stop where line = ? and kind = ? order by seq", checi,
					circle.equals("1") ? "0" : kind + "");
			subtitle = checi + (circle.equals("1") ? "（环线）" : "（" + stops[0] + "—" + stops[stops.length - 1] + "）");
			for (int i = 0; i < stops.length; i++) {
				rows.add(row("checi", (i + 1) + ":" + stops[i]));
			}
		}
		// The info row goes to index 0 after the stop rows are added, so it is present even when
		// the line is not found, as an empty string.
		rows.add(0, row("checi", info));
		result.put("subtitle", subtitle);
		result.put("circle", circle);
		result.put("status", line.size() > 0 ? "ok" : "none");
		result.put("result", rows);
		return result;
	}

	public static HashMap<String, Object> row(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	/**
	 * 从 start 到 end 的方案：先直达线路，再换乘一次的线路组合，站数少的在前，最多 10 个
	 */
	public String[] getHuancheng(String start, String end) {
		List<String> result = new ArrayList<String>();
		HashSet<String> direct = new HashSet<String>();
		HashSet<String> pairs = new HashSet<String>();
		// Direct plans pair stop a and a later stop b on the same line and direction. Ordering by
		// stop count puts the shortest first, and direct keeps only that first entry per line.
		// Example: start at seq 2 and end at seq 7 gives "（5站）".
		for (String[] w : query("select a.line, b.seq - a.seq from stop a, stop b where a.name = ? and b.name = ?"
				+ " and b.line = a.line and b.kind = a.kind and b.seq > a.seq order by b.seq - a.seq, a.rowid", start, end)) {
			if (direct.add(w[0])) {
				result.add(w[0] + "：" + start + " → " + end + "（" + w[1] + "站）");
			}
		}
		// One-transfer plans ride line a from start to stop c, then another line d from the stop
		// with the same name to end. Lines with a direct plan are skipped. pairs keeps only the
		// first, fewest-stop combination per line pair, because of the ordering by total stops.
		for (String[] w : query("select a.line, c.name, c.seq - a.seq, d.line, e.seq - d.seq"
				+ " from stop a, stop c, stop d, stop e where a.name = ? and e.name = ? and c.line = a.line and c.kind = a.kind"
				+ " and c.seq > a.seq and d.name = c.name and d.line <> a.line and e.line = d.line and e.kind = d.kind"
				+ " and e.seq > d.seq order by c.seq - a.seq + e.seq - d.seq, a.rowid, c.rowid, d.rowid, e.rowid", start, end)) {
			if (!direct.contains(w[0]) && !direct.contains(w[3]) && pairs.add(w[0] + "_" + w[3])) {
				result.add(w[0] + "：" + start + " → " + w[1] + "（" + w[2] + "站），换乘" + w[3] + "：" + w[1] + " → " + end
						+ "（" + w[4] + "站）");
			}
		}
		// Direct plans come first in result, so the cap of 10 drops transfer plans before any
		// direct one.
		return result.subList(0, Math.min(10, result.size())).toArray(new String[0]);
	}

	/**
	 * 当前方式下的名称列表：在线时为 bus/inputlist.php 以 "_" 分隔的回复，离线时查城市数据库。
	 * type：checisel 线路、chezhansel 车站、chezhan 经过车站的线路、zhandian 线路的车站、huancheng 换乘方案（word 到 word2）
	 */
	public static String[] getList(Context context, String city, String type, String word, String word2) {
		// "0", the default, means online when no method has been chosen.
		if (XytUtil.getShareData("gj", "bus_method", "0", context).equals("0")) {
			// A return of 0 is treated as no connection: the user is told, and an empty array is
			// returned.
			if (XytUtil.Networkif(context) == 0) {
				XytUtil.outMessage("联网错误，请确认网络连接正常后再使用在线查询", context);
				return new String[0];
			}
			String data = HttpDownloader.download("http://wap.bus-query.example/bus/inputlist.php?city=" + city + "&type="
					+ type + "&word=" + URLEncoder.encode(word) + "&word2=" + URLEncoder.encode(word2));
			// An empty reply gives an empty array rather than one empty name.
			return data.equals("") ? new String[0] : data.split("_");
		}
		BusUtils busUtils = new BusUtils(context, city + ".db");
		if (type.equals("checisel")) {
			return busUtils.getCheciSelection(word);
		} else if (type.equals("chezhansel")) {
			return busUtils.getChezhanSelection(word);
		} else if (type.equals("chezhan")) {
			return busUtils.getChezhanResult(word);
		} else if (type.equals("zhandian")) {
			return busUtils.getCheciStops(word);
		}
		// Any type not matched above, including huancheng, falls through to the transfer search.
		return busUtils.getHuancheng(word, word2);
	}

	public boolean hisExist(String item, String list) {
		return XytUtil.hisExist(item, list);
	}

	/** 城市的机场，"城市_机场_代码" 以逗号分隔 */
	public String getAirout(String city) {
		return TextUtils.join(",", list("select city || '_' || name || '_' || code from airport where city = ? order by rowid",
				city));
	}

	/** 城市的长途汽车代码 */
	public String getChcitycode(String city) {
		String[] code = list("select chcode from city where name = ?", city);
		return code.length == 0 ? "" : code[0];
	}
}
