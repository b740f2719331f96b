/*
 * Stores and reads Article rows through the SQLiteUnitl instance for the application database
 * path. Insert stamps the current day, turns the Bitmap into PNG bytes with convertImgToByte and
 * writes one row. getAllArticle reads every row back as strings from doQueryArticle and parses the
 * date, the image bytes and the counters into Article objects.
 */
package com.selronex.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.Article;
import com.selronex.unitl.SQLiteUnitl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 文章表数据接口
 */
public class ArticleDAL {

	/**
	 * Shared instance handed out by getSingleton; the Context of the first call is the one kept.
	 */
	private static ArticleDAL model;
	private SQLiteUnitl db;
	private Context context;
	/**
	 * The pattern keeps only year, month and day, so the time of day is dropped on write and parse
	 * yields midnight of the stored day.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	public ArticleDAL(Context _context) {
		this.context = _context;
		db = SQLiteUnitl.getInstantiation(ApplicationResources.getDataBasePath().getPath());
	}

	public static ArticleDAL getSingleton(Context _context) {
		if (model == null) {
			model = new ArticleDAL(_context);
		}
		return model;
	}

	/**
	 * Returns the row result of doInsert narrowed to int.
	 */
	public int Insert(String title, String content, String category,
			String tag, Bitmap publishImage, String path, String from,
			int hits, int likes, int type, int state,String uGUID) {
		String nowTime = df.format(new Date());
		byte[] image = convertImgToByte(publishImage);
		ContentValues values = new ContentValues();
		values.put("Title", title);
		values.put("Content", content);
		values.put("Date", nowTime);
		values.put("Category", category);
		values.put("Tag", tag);
		values.put("Image", image);
		values.put("Path", path);
		// Brackets quote From, which is an SQL keyword; getAllArticle reads it back under the key
		// From.
		values.put("[From]", from);
		values.put("Hits", hits);
		values.put("Likes", likes);
		values.put("Type", type);
		values.put("State", state);
		values.put("UGUID", uGUID);

		return (int) db.doInsert("Article", "GUID", values);

	}

	public byte[] convertImgToByte(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		return baos.toByteArray();
	}

	public List<Article> getAllArticle() {
		List<Article> articleResults = new ArrayList<Article>();
		String QuerySql = "select GUID,Title,Content,Date,Category,Tag,Image,Path,[From],"
				+ "Hits,Likes,Type,State,UGUID from Article";
		List<HashMap<String, String>> datas = db.doQueryArticle(QuerySql);

		for (HashMap<String, String> item : datas) {
			try {
				Article article = new Article();
				article.GUID = item.get("GUID");
				article.Title = item.get("Title");
				article.Content = item.get("Content");
				article.WriteDate = df.parse(item.get("Date"));
				article.Category = item.get("Category");
				article.Tag = item.get("Tag");
				// ISO-8859-1 maps each character from U+0000 to U+00FF to one byte of the same
				// value, turning the string column back into a byte array.
				article.publishImage = item.get("Image").getBytes(Charset.forName("ISO-8859-1"));
				article.Path = item.get("Path");
				article.From = item.get("From");
				article.Hits = Integer.parseInt(item.get("Hits"));
				article.Likes = Integer.parseInt(item.get("Likes"));
				article.Type = Integer.parseInt(item.get("Type"));
				article.State = Integer.parseInt(item.get("State"));
				article.UGUID = item.get("UGUID");
				articleResults.add(article);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return articleResults;

	}
}
