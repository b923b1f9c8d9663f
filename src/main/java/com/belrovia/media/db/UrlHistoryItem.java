/*
 * Mutable holder for one apppackage row that CacheDao.findAll fills column by column. id mirrors
 * the table's autoincrement key, and every other field is a string, including times.
 */
package com.belrovia.media.db;

public class UrlHistoryItem {


    /**
     * Stays 0 until setId is called; findAll copies it from the row's id column.
     */
    private int id;
    private String name;
    private String number;
    private String url;
    private String times;

    public UrlHistoryItem() {

    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * toString omits url and times.
     */
    @Override
    public String toString() {
        return "SqUtils [id=" + id + ", name=" + name + ", number=" + number + "]";
    }
}
