/*
 * Holds a user's profile and account data parsed from JSON by Gson. It adds helpers that turn raw
 * fields into display values. The oauth list becomes comma-joined text, the birthday becomes
 * yyyy-MM-dd text, the education string becomes an EducationLevel and then a string resource, and
 * the experience index becomes a label. The education and experience fields are changed by
 * setEducation and by getWorkExperience.
 */
package com.solbevik.mooc.support.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.dest.data.DestJobData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class User implements Serializable {
	
	/**
	 * It has no SerializedName, so Gson maps it by its own field name, "login".
	 */
	public String login;
	
	private static final long serialVersionUID = 1287610053523189L;
	
	private static final SimpleDateFormat BIRTHDAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	@SerializedName("id")
	public Long id;

	@SerializedName("nickname")
	public String nickname;

	@SerializedName("avatar_url")
	public String avatarUrl;
	
	@SerializedName("accesstoken")
	public String accessToken;
	
	@SerializedName("gender")
	public Boolean gender;
	
	@SerializedName("mobile")
	public String mobile;
	
	@SerializedName("coin_ratio")
	public int coinRatio;
	
	@SerializedName("balance")
	public Integer balance;
	
	@SerializedName("birthday")
	public Date birthday;
	
	@SerializedName("industry")
	public String industry;
	
	@SerializedName("job")
	public String job;
	/**
	 * Indexed by the workExperience value: index 0 to 4 are single years, and index 5 covers five
	 * years or more.
	 */
	public static String[] workExperiences = new String[]{
							"0年","1年","2年","3年","4年","5年及5年以上"};
	@SerializedName("work_experience")
	public Integer workExperience;
	
	@SerializedName("education")
	public String education;
	
	@SerializedName("bound_oauth")
	public List<String> oauthBind;
	
	@SerializedName("is_teacher")
	public boolean isTeacher;
	

	/**
	 * Joins the bound providers with commas and no trailing comma, so ["a","b"] gives "a,b". A
	 * null or empty list gives "".
	 */
	public String getOauthBind() {
		String oauth = "";
		if (oauthBind != null && oauthBind.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < oauthBind.size(); i++) {
				builder.append(oauthBind.get(i)); 
				if (oauthBind.size() - 1 != i) { 
					builder.append(",");
				}
			}
			oauth = builder.toString();
		}
		return oauth;
	}
	
	public String getUserBirthday() {
		// A missing birthday gives null, so a save sends none.
		return birthday == null ? null : BIRTHDAY_FORMAT.format(birthday);
	}
	
	/**
	 * 教育等级数值
	 */
	public static enum EducationLevel {
		BELOW_HIGH(1),
		COLLEGE(2),
		UNIVERSITY(3),
		MASTER(4),
		ABOVE_DOCTOR(5),
		UNKNOWE(0);
		
		int value = 0;
		
		EducationLevel(int value) {
			this.value = value;
		}
		
		/**
		 * Maps the stored numbers back to levels. Any other number, including 0, gives UNKNOWE.
		 * This overloads the String valueOf that the compiler generates.
		 */
		public static EducationLevel valueOf(int value){
			switch (value) {
			case 1:
				return BELOW_HIGH;
			case 2:
				return COLLEGE;
			case 3:
				return UNIVERSITY;
			case 4:
				return MASTER;
			case 5:
				return ABOVE_DOCTOR;
			default:
				return UNKNOWE;
			}
		}
		
		public int getValue() {
			return value;
		}
	}
	
	/**
	 *  获得教育等级字符串
	 * @return
	 */
	public int getEducationNameRes() {
		// Starts from the unknown string. UNKNOWE has value 0 and matches no case, so it keeps
		// that default.
		int eduRes = R.string.unknown;
		switch (getEducation().getValue()) {
		case 1://高中以下
			eduRes = R.string.education_below_high;
			break;
		case 2://大专
			eduRes = R.string.education_college;
			break;
		case 3:// 大学
			eduRes = R.string.education_university;
			break;
		case 4://硕士研究生
			eduRes = R.string.education_master;
			break;
		case 5://博士以上
			eduRes = R.string.education_above_doctor;
			break;
		}
		return eduRes;
	}
	
	/**
	 * 获得教育程度等级
	 * @return
	 */
	public EducationLevel getEducation() {
		// Matches the upper-cased text against constant names, so "master" gives MASTER. Null or
		// empty text gives UNKNOWE without logging.
		if (!TextUtils.isEmpty(education)) {
			try {
				return EducationLevel.valueOf(education.toUpperCase(Locale.CHINESE));
			} catch (IllegalArgumentException e) {
				// Text that names no constant is logged and then falls through to UNKNOWE.
				SMLogger.e("USER_Entity", "error", e);
			}
		}
		return EducationLevel.UNKNOWE;
	}
	
	public void setEducation(EducationLevel education) {
		// Stores the lower-cased constant name. getEducation upper-cases it again, so the value
		// round-trips.
		this.education = education.toString().toLowerCase(Locale.CHINESE);
	}
	
	/**
	 * UI获得工作经验
	 * @return
	 */
	public String getWorkExperience() {
		// Any value above 5 is clamped to 5 and written back into the field. For example, 8
		// becomes 5 and shows "5年及5年以上".
		if (workExperience > workExperiences.length - 1) {
			workExperience = 5;
		}
		return workExperiences[workExperience];
	}
	
	@SerializedName("goal")
	public DestJobData currentJob;
}
