package com.raltano.export;

import java.util.Date;

/**
 * A bean for the tests and the example: exportData reads it through its getters.
 */
public class User {

	private String name;
	private int age;
	private Date birthday;

	public User() {
	}

	public User(String name, int age, Date birthday) {
		this.name = name;
		this.age = age;
		this.birthday = birthday;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
}
