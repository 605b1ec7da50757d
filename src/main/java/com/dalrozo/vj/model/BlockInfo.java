package com.dalrozo.vj.model;

import java.io.Serializable;

/**
 * Level and experience are held as ints and filled only through setters. There is no JSON parsing
 * here, so the numbers start at 0 and levelName starts null.
 */
public class BlockInfo implements Serializable{
	private String levelName;  // 等级名称
	
	private int level;   // 等级
	
	private int exp;     // 经验
	
	private int expLimit;// 经验值上限

	/**
	 * @return levelName
	 */
	public String getLevelName() {
		return levelName;
	}

	/**
	 * @param levelName 要设置的 levelName
	 */
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	/**
	 * @return level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level 要设置的 level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @return exp
	 */
	public int getExp() {
		return exp;
	}

	/**
	 * @param exp 要设置的 exp
	 */
	public void setExp(int exp) {
		this.exp = exp;
	}

	/**
	 * @return expLimit
	 */
	public int getExpLimit() {
		return expLimit;
	}

	/**
	 * @param expLimit 要设置的 expLimit
	 */
	public void setExpLimit(int expLimit) {
		this.expLimit = expLimit;
	}

	
}
