/*
 * Runs metro lookups against a local SQLite database and renders each result as an HTML fragment
 * or a delimited string for web pages that pass ids through localStorage. The constructor opens
 * the database once, and almost every public query closes it in its finally block, so one instance
 * serves one such query. dbExist and getHcInfo leave it open, which lets dbExist run before
 * another query and lets getHuanCheng call getHcInfo many times before its own close. Errors are
 * caught inside each method and become a fixed message, an empty string or false rather than being
 * thrown.
 */
package com.example.xiaoyuantong;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.util.XytUtil;

import java.util.HashMap;

/**
 * @about    MetroUtil 地铁查询操作的方法类
 */
public class MetroUtil {
	/**
	 * File name handed to DBHelper; the tables read below (metro_city, metro_line, metro_info,
	 * metro_station, metro_exit, huancheng, t_version, result) are queried from this database.
	 */
	private String DATABASE_NAME = "metro.db";
	/**
	 * Shared handle opened in the constructor; once a method closes it, further queries on this
	 * instance land in their catch blocks.
	 */
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	
	/** MetroUtil 构造方法 */
	public MetroUtil(Context context){
		dbHelper = new DBHelper(context,DATABASE_NAME);
		// The database is opened eagerly here rather than per query.
		db = dbHelper.getWritableDatabase();  
	}
	
	/** 获取当前数据库的版本号 */
	public String getDBVersion(){
		// Holds the ver column of the first t_version row, or "error" when the table is missing or
		// empty or the database is already closed.
		String back = null;
		Cursor cursor = null;
		try{
			String sql = "select ver from t_version";
			cursor = db.rawQuery(sql, null); 
			cursor.moveToFirst(); 
			back = cursor.getString(0);
			cursor.close();
		}catch(Exception e){
			back = "error";
		}finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return back;
	}
	
	/** 获取当前地铁数据库中的城市列表 */
	public String getCity(String codenow,String namenow,String type){
		// One pass builds two outputs, an option list for a select element and parallel
		// comma-joined name and code lists; type picks which one is returned.
		String option = "";
		String citylist = "";
		String codelist = "";
		String firstname = "";
		String sql = "";
		String back = "";
		Cursor cursor = null;
		try{
			sql = "select code,name from metro_city ";
			cursor = db.rawQuery(sql, null);
			int i = 1;
			while(cursor.moveToNext()){
				String code = cursor.getString(0);
				String name = cursor.getString(1);
				if(i==1) firstname = name;
				// The city whose name matches namenow, ignoring case, gets the selected attribute.
				String selected = name.equalsIgnoreCase(namenow)?"selected":"";
				option += "<option "+selected+" value='"+code+"'>"+name+"</option>";
				// i==1 marks the first row so no leading comma is written; e.g. rows (01,A),(02,B)
				// give citylist "A,B" and codelist "01,02".
				citylist += (i==1)?name:","+name;
				codelist += (i==1)?code:","+code;
				i++;
			}
			cursor.close();
		}catch(Exception e){
		}finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		// An empty namenow falls back to the first city read, so the page always gets a default
		// name.
		firstname = namenow.equalsIgnoreCase("")?firstname:namenow;
		// "option" yields "name__options", "list" yields "names__codes"; any other type returns
		// "".
		if(type.equals("option"))
			back = firstname+"__"+option;
		else if(type.equals("list"))
			back = citylist+"__"+codelist;
		return back;
	}
	
	/** 获取某个城市的线路规划 */
	public String getCityLines(String city){
		// Builds one link per line of the city in seq order, each showing the line name and its
		// two terminal stations; clicking stores lid in localStorage for metro_info.html.
		String back = "";
		Cursor cursor = null;
		Cursor cursorinfo = null;
		try{
			String sqlcityline = "select id,name,seq from metro_line where city=? order by seq";
			cursor = db.rawQuery(sqlcityline, new String[]{String.valueOf(city)}); 
			while (cursor.moveToNext()) {
                String lid = cursor.getString(0);
                String lname = cursor.getString(1);
                // Stations are ordered by metro_info.seq, so the first and last rows are the
                // terminals.
                String sqlstartend = "select b.name from metro_info a ,metro_station b  where lid='"+lid+"' and a.sid=b.id order by a.seq";
                cursorinfo = db.rawQuery(sqlstartend, null); 
                // A line with no stations makes getString throw, and the whole result becomes the
                // error message.
                cursorinfo.moveToFirst();  
                String startstation = cursorinfo.getString(0);
                cursorinfo.moveToLast();  
                String endstation = cursorinfo.getString(0); 
                cursorinfo.close();
				back += "<a class=metro_line href=metro_info.html onclick=localStorage.setItem('lid','"+lid+"')>"
						+ "<table><tr><th width=40%>"+lname+"</th>"
						+ "<td align=right width=25%>"+startstation+"</td>"
						+ "<td width=6>-</td><td width=25%>"+endstation+"</td>"
						+ "<td width=15><img src=images/gt.png /></td></tr></table></a>";
            }
			cursor.close();
		}catch(Exception e){
			back = "查询出错!请检查并更新数据。";
		}finally{
			if (cursor != null) cursor.close();
			// cursorinfo only refers to the last line's cursor; earlier ones are closed inside the
			// loop.
			if (cursorinfo != null) cursorinfo.close();
			if (db != null) db.close();
		}
		return back;
	}
	
	/** 获取某条线路的始末站与班次 */
	public String getLineInfo(String lid){
		// Renders each station of line lid in order with two service windows: starttime0 to
		// endtime0 toward the first terminal and starttime1 to endtime1 toward the last.
		String back = "";
		Cursor cursor = null;
		try{
			String sqlinfo = "select a.starttime0,a.endtime0,a.starttime1,a.endtime1,b.name,a.sid from metro_info a ,metro_station b  where lid=? and a.sid=b.id order by a.seq";
			String[] args = new String[]{String.valueOf(lid)};
			cursor = db.rawQuery(sqlinfo, args);  
			// The first pass only reads the terminal names, which every row of the second pass
			// needs.
			cursor.moveToFirst();
			String start_s = cursor.getString(4);
			cursor.moveToLast();
			String end_s = cursor.getString(4);
			cursor.close();
			// The query is run again to iterate every row after the first cursor was closed.
			cursor = db.rawQuery(sqlinfo, args);  
			while (cursor.moveToNext()) {
                String starttime0 = cursor.getString(0);
                String endtime0 = cursor.getString(1);
                String starttime1 = cursor.getString(2);
                String endtime1 = cursor.getString(3);
                String name = cursor.getString(4);
                String sid = cursor.getString(5);
				back += "<a class=metro_line href=metro_station.html onclick=localStorage.setItem('sid','"+sid+"')>"
						+ "<table><tr><th>"+name
						+ "<br/><table><tr><td>往 <span>"+start_s+"</span></td><td align=right>"+starttime0+"</td><td width=6>-</td><td>"+endtime0+"</td></tr>"
						+ "<tr><td>往 <span>"+end_s+"</span></td><td align=right>"+starttime1+"</td><td width=6>-</td><td>"+endtime1+"</td></tr></table></th>"
						+ "<td width=15><img src=images/gt.png /></td></tr></table></a>";
            }
		}catch(Exception e){
			back = "查询出错!请检查并更新数据。";
		}finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return back;
	}
	
	/** 获取某个站点的基本信息 */
	public String getStationInfo(String sid,String cityid){
		// The markup opens with the exits heading; both the empty case and the normal case must
		// close the ul and div.
		String back = "<div class=metro_s><ul> <li class=t>出口信息</li>";
		Cursor cursor = null;
		try{
			String sqlinfo = "select guide_bus,name,guide,guide_street from metro_exit where sid=?";
			cursor = db.rawQuery(sqlinfo, new String[]{String.valueOf(sid)});  
			// With no exits the method returns early; finally still closes the cursor and db.
			if(cursor.getCount()==0){
				back += "<li class=textcenter>暂无信息。</li></ul></div>";
				return back;
			}
			while(cursor.moveToNext()){
				// Null columns become "" so the replace calls and emptiness checks below have a
				// string to work on.
				String guide_bus = cursor.isNull(0) ? "" : cursor.getString(0);
				String name = cursor.getString(1);
				String guide = cursor.isNull(2) ? "" : cursor.getString(2);
				String guide_street = cursor.isNull(3) ? "" : cursor.getString(3);
				String busoption = "";
				// ASCII commas, full-width commas and enumeration commas all become "|" so one
				// split covers each separator; e.g. "12,35、80" gives options 12, 35 and 80.
				String bus = guide_bus.replace(",", "|").replace("，", "|").replace("、", "|");
				String[] busarr = XytUtil.stringToArray(bus, "|");
				for (int i = 0; i < busarr.length; i++) {
					// Blank pieces from doubled or trailing separators are skipped.
					if(!busarr[i].trim().equalsIgnoreCase("")){
						busoption += "<option value="+busarr[i].trim()+">"+busarr[i].trim()+"</option>";
					}
				}
				// Maps the caller's cityid to the city name passed to bus_metro.html; the map is
				// rebuilt for every exit row.
				HashMap<String,String> cityobj = new HashMap<String,String>();
				cityobj.put("021", "上海");
				cityobj.put("010", "北京");
				cityobj.put("022", "天津");
				cityobj.put("020", "广州");
				cityobj.put("024", "沈阳");
				cityobj.put("025", "南京");
				cityobj.put("028", "成都");
				cityobj.put("0755", "深圳");
				cityobj.put("027", "武汉");
				cityobj.put("023", "重庆");
				cityobj.put("029", "西安");
				
				String cityname = cityobj.get(cityid);
				back += "<li><b>"+name+"出口</b><br/>";
				// Each detail span is written only when its column is non-empty.
				back += (guide.equalsIgnoreCase("") || guide.equalsIgnoreCase(null))?"":("<span class=color1>周边："+guide+"</span>");
				back += (guide_street.equalsIgnoreCase("") || guide_street.equalsIgnoreCase(null))?"":("<span class=color2>街道："+guide_street+"</span>");
				// Picking a route in the select navigates to bus_metro.html with the city name and
				// the URL-encoded route.
				back += (guide_bus.equalsIgnoreCase("") || guide_bus.equalsIgnoreCase(null))?"":("<span class=color3>可换乘：<label>"+guide_bus+"<select class=bus_select onchange=window.location.href='bus_metro.html?city="+cityname+"&bus='+encodeURIComponent(this.value)>"+busoption+"</select></label></span>");
				back += "</li>";
			}
			back += "</ul></div>";
		}catch(Exception e){
			back = "查询出错!请检查并更新数据。";
		}finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return back;
	}
	
	/** 判断当前数据库是否存在 */
	public boolean dbExist(){
		// status becomes true only when the first column of the first row of table result equals
		// "1"; a missing or empty table or any query error gives false.
		boolean status = false;
		String sql = "select * from result";
		String result = "";
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sql, null);  
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
			cursor.close();
			if (result.equalsIgnoreCase("1")){
				status = true;
			}else{
				status = false;
			}
		}catch(Exception e){
		}finally{
			// db stays open here, so a query method can still follow on the same instance.
			if (cursor != null) cursor.close();
		}
		return status;
	}
	
	/** 获取某个城市的地铁线路下拉框选项 */
	public String getLineOption(String cityid){
		// Options for a line select in seq order, each value being the line id.
		String option = "";
		String sql = "";
		Cursor cursor = null;
		try{
			sql = "select id,name from metro_line where city = ? order by seq";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(cityid)});
			while(cursor.moveToNext()){
				String lid = cursor.getString(0);
				String lname = cursor.getString(1);
				option += "<option value='"+lid+"'>"+lname+"</option>";
			}
			cursor.close();
		}catch(Exception e){
		}finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return option;
	}
	
	/** 获取某条线路的地铁站下拉框选项 */
	public String getStationOption(String lineid){
		// Station options in the line's metro_info seq order, each value being the station id.
		String option = "";
		String sql = "";
		Cursor cursor = null;
		try{
			sql = "select a.sid,b.name from metro_info a ,metro_station b  where a.lid=? and a.sid=b.id order by a.seq";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(lineid)});
			while(cursor.moveToNext()){
				String sid = cursor.getString(0);
				String sname = cursor.getString(1);
				option += "<option value='"+sid+"'>"+sname+"</option>";
			}
			cursor.close();
		}catch(Exception e){
		}finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return option;
	}
	
	/** 获取从某站点到某站点的乘车方案 */
	public String getHuanCheng(String qid,String qname,String zid,String zname){
		// Finds routes from station qid to zid by trying, in order, a shared line and then one,
		// two and three transfers through huancheng; the first tier with any rows is returned and
		// later tiers are not queried.
		String back = "";
		// qname is HTML-encoded before it is inserted into each plan's markup; a null qname is
		// left as is.
		if (qname != null) qname = TextUtils.htmlEncode(qname);

		Cursor cursor = null;
		Cursor cursorq = null;
		Cursor cursorz = null;
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		Cursor cursor3 = null;
		Cursor cursorline1 = null;
		Cursor cursorline2 = null;
		try{
			/*查询起点站所在线路*/
			String sqlq = "select lid from metro_info where sid = ?";
			cursorq = db.rawQuery(sqlq, new String[]{String.valueOf(qid)});
			// Lines through the start station are joined with commas, e.g. "3,7", and spliced into
			// the IN (...) lists below.
			String qlist = "";
			for(int i=0;i<cursorq.getCount();i++){
				cursorq.moveToPosition(i);
				qlist += qlist.equalsIgnoreCase("")?cursorq.getString(0):","+cursorq.getString(0);
			}
			cursorq.close();

			/*查询终点站所在线路*/
			String sqlz = "select lid from metro_info where sid = ?";
			cursorz = db.rawQuery(sqlz, new String[]{String.valueOf(zid)});
			String zlist = "";
			for(int i=0;i<cursorz.getCount();i++){
				cursorz.moveToPosition(i);
				zlist += zlist.equalsIgnoreCase("")?cursorz.getString(0):","+cursorz.getString(0);
			}
			cursorz.close();

			/*0、是否属于同一线路*/
			String sql = "select t1.id from (select id from metro_line where id in ("+qlist+")) t1, (select id from metro_line where id in ("+zlist+")) t2 where t1.id = t2.id";
			cursor = db.rawQuery(sql, null);
			if(cursor.getCount()>0){
				int fain = 1;
				while (cursor.moveToNext()) {
					back += "<div class=hc_t>方案"+(fain)+"：</div>从<span class=hc_1>"+qname+"</span>乘坐"+getHcInfo(cursor.getString(0),qid,zid);
					fain ++;
				}
				cursor.close();
				return back;
			}
			/*1、查询出可以直接中转的*/
			String sql1 = "select sid,l1,l2 from huancheng where l1 in ("+qlist+") and l2 in ("+zlist+")";
			cursor1 = db.rawQuery(sql1, null);
			if(cursor1.getCount()>0){
				int fain = 1;
				while (cursor1.moveToNext()) {
					back+= "<div class=hc_t>方案"+(fain)+"：</div>从<span class=hc_1>"+qname+"</span>乘坐";
					back+= getHcInfo(cursor1.getString(1),qid,cursor1.getString(0));
					back+= "换乘"+getHcInfo(cursor1.getString(2),cursor1.getString(0),zid);
					fain ++;
				}
				cursor1.close();
				return back;
			}
			/*2、查询两次换乘，三条线路*/
			String sql2 = "select sid,l1,l2 from huancheng where l1 in (select l2 from huancheng where l1 in ("+qlist+")) and l2 in ("+zlist+")";
			cursor2 = db.rawQuery(sql2, null);
			if(cursor2.getCount()>0){
				int fain = 1;
				while (cursor2.moveToNext()) {
					String sqlline1 = "select sid,l1,l2 from huancheng where l1 in ("+qlist+") and l2 = '"+cursor2.getString(1)+"'";
					cursorline1 = db.rawQuery(sqlline1, null);
					while (cursorline1.moveToNext()) {
						back+= "<div class=hc_t>方案"+(fain)+"：</div>从<span class=hc_1>"+qname+"</span>乘坐";
						back+= getHcInfo(cursorline1.getString(1),qid,cursorline1.getString(0));
						back+= "换乘"+getHcInfo(cursorline1.getString(2),cursorline1.getString(0),cursor2.getString(0));
						back+= "换乘"+getHcInfo(cursor2.getString(2),cursor2.getString(0),zid);
						fain ++;
					}
					cursorline1.close();
				}
				cursor2.close();
				return back;
			}
			/*3、查询三次换乘，四条线路*/
			String sql3 = "select sid,l1,l2 from huancheng where l1 in (select l2 from huancheng where l1 in (select l2 from huancheng where l1 in ("+qlist+"))) and l2 in ("+zlist+")";
			cursor3 = db.rawQuery(sql3, null);
			if(cursor3.getCount()>0){
				int fain = 1;
				while (cursor3.moveToNext()) {
					String sqlline2 = "select sid,l1,l2 from huancheng where l1 in (select l2 from huancheng where l1 in ("+qlist+")) and l2 = '"+cursor3.getString(1)+"'";
					cursorline2 = db.rawQuery(sqlline2, null);
					while (cursorline2.moveToNext()) {
						String sqlline1 = "select sid,l1,l2 from huancheng where l1 in ("+qlist+") and l2 = '"+cursorline2.getString(1)+"'";
						cursorline1 = db.rawQuery(sqlline1, null);
						while (cursorline1.moveToNext()) {
							back+= "<div class=hc_t>方案"+(fain)+"：</div>从<span class=hc_1>"+qname+"</span>乘坐";
							back+= getHcInfo(cursorline1.getString(1),qid,cursorline1.getString(0));
							back+= "换乘"+getHcInfo(cursorline1.getString(2),cursorline1.getString(0),cursorline2.getString(0));
							back+= "换乘"+getHcInfo(cursorline2.getString(2),cursorline2.getString(0),cursor3.getString(0));
							back+= "换乘"+getHcInfo(cursor3.getString(2),cursor3.getString(0),zid);
							fain ++;
						}
						cursorline1.close();
					}
					cursorline2.close();
				}
				// cursor3 and the last inner cursors are closed in finally.
				return back;
			}
			// Reached only when all four tiers return no rows.
			back = "<div class=hc_none>未找到合适的乘车方案。</div>";
		}catch(Exception e){
			back = "<div class=hc_none>查询出错!请检查并更新数据。</div>";
		}finally{
			if (cursor != null) cursor.close();
			if (cursorq != null) cursorq.close();
			if (cursorz != null) cursorz.close();
			if (cursor1 != null) cursor1.close();
			if (cursor2 != null) cursor2.close();
			if (cursor3 != null) cursor3.close();
			if (cursorline1 != null) cursorline1.close();
			if (cursorline2 != null) cursorline2.close();
			// getHcInfo never closes db, so it has to stay open until here.
			if (db != null) db.close();
		}
		return back;
	}
	
	/** 获取单条线路上，从某站到另一站的乘坐方案 */
	public String getHcInfo(String lid,String qid,String zid){
		// Describes one leg on line lid from qid to zid: line name, direction station, stop count
		// and arrival station; any failure keeps the " 查询错误" default.
		String back = " 查询错误";
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		try{
			String sql1 = "select name,iscircular from metro_line where id = ? limit 1";
			cursor1 = db.rawQuery(sql1, new String[]{String.valueOf(lid)});
			cursor1.moveToFirst();
			String lname = cursor1.getString(0);
			String lcir = cursor1.getString(1);
			cursor1.close();

			String sql2 = "select a.sid,a.seq,b.name from metro_info a,metro_station b where a.sid = b.id and a.lid = ? order by a.seq";
			cursor2 = db.rawQuery(sql2, new String[]{String.valueOf(lid)});
			String zname = "";
			int num = 0;
			int qseq = 0;
			int zseq = 0;
			String fangxiang = "";
			if(cursor2.getCount()>0){
				while (cursor2.moveToNext()) {
					// seq is parsed as an int; a station not found on the line leaves its seq at
					// 0.
					if(cursor2.getString(0).equalsIgnoreCase(qid)) qseq = Integer.parseInt(cursor2.getString(1));
					if(cursor2.getString(0).equalsIgnoreCase(zid)){
						zseq = Integer.parseInt(cursor2.getString(1));
						zname = cursor2.getString(2);
					}
				}
				// iscircular "1" marks a loop line, where both directions reach the target.
				if("1".equals(lcir)){
					/* 环线：取较短的方向，方向站为起点站的相邻站 */
					int snq = Math.abs(qseq-zseq);
					// The other way round covers the station count minus the direct distance; e.g.
					// 20 stations, qseq 3, zseq 18 give snq 15, snz 5, so num is 5.
					int snz = cursor2.getCount()-Math.abs(qseq-zseq);
					num = Math.min(snq, snz);
					int j = 0;
					for (int i=0;i<cursor2.getCount();i++){
						cursor2.moveToPosition(i);
						if(cursor2.getString(1).equalsIgnoreCase(qseq+""))
						{
							// The direction station is the start's neighbour in the shorter
							// direction; in the example qseq<zseq and snq>=snz, so j is the row
							// before the start.
							if(qseq<zseq)
								if(snq<snz)
									j = i+1;
								else
									j = i-1;
							else
								if(snq<snz)
									j = i-1;
								else
									j = i+1;
						}
					}
					// Wraps j around the loop: before row 0 goes to the last row, past the end
					// goes to row 0.
					if(j<0) j = cursor2.getCount()-1;
					if(j==cursor2.getCount()) j = 0;
					cursor2.moveToPosition(j);
					fangxiang = cursor2.getString(2);
				}else{
					// On a straight line the direction is named by the terminal travelled toward;
					// e.g. qseq 2 and zseq 7 give 5 stops toward the last station.
					num = Math.abs(qseq-zseq);
					if(qseq<zseq){
						cursor2.moveToLast();
						fangxiang = cursor2.getString(2);
					}else{
						cursor2.moveToFirst();
						fangxiang = cursor2.getString(2);
					}
				}
				cursor2.close();
			}
			back = "<span class=hc_2>"+lname+"</span>"+"往<span class=hc_1>"+fangxiang+"</span>方向("+num+"站)，到达<span class=hc_1>"+zname+"</span><br/>";
		}catch(Exception e){
		}finally{
			// db is left open for the caller.
			if (cursor1 != null) cursor1.close();
			if (cursor2 != null) cursor2.close();
		}
		return back;
	}
	
	/** 判断一个值是否存在某个数组中 */
	public boolean inArray(String target, String[] array) {
		// Case-insensitive linear search that keeps scanning after a match; an empty array gives
		// false.
		boolean inarray = false;
		for(int i=0 ;i<array.length; i++){
			if(array[i].equalsIgnoreCase(target)){
				inarray = true;
			}
		}
		return inarray;
	}
}
