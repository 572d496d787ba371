/*
 * Plain mutable record describing one game entry: a set of text fields (names, category, content,
 * price, version and others), a file size as a long, and five int numbers or counters. Each getter
 * returns its field as is, and each setter overwrites it with no checks, so any string may be null
 * and any number may be negative. GameDataDetail extends it with two more fields.
 */
package com.cymetec.game.channel.sdk.cls;

public class GameData {
    /**
     * String fields stay null until a setter runs, so readers should expect null for any value
     * that was never supplied.
     */
    private String AreaName;
    private String CName;
    private String Content;
    private String DownloadUrl;
    private String EditChoiceImg;
    /**
     * This is held as a long rather than an int, so sizes above 2147483647 fit without overflow;
     * it defaults to 0.
     */
    private long Filesize;
    private String GameCategoryID;
    private String ID;
    private String Icon;
    private String Image;
    private String ImageTag;
    private String ImageTagUrl;
    private String Name;
    /**
     * Price is kept as text and never parsed here, so whatever format the caller sets is returned
     * unchanged.
     */
    private String Price;
    private String SUMMARY;
    private String Title;
    /**
     * Update is likewise a plain string, and no date parsing happens in this class.
     */
    private String Update;
    private String Version;
    /**
     * These five ints are set to 0 explicitly, which is the same as the Java default, so an unset
     * count reads as 0.
     */
    private int Serno = 0;
    private int No = 0;
    private int ClickCount = 0;
    private int DownloadCount = 0;
    private int Eid = 0;

    public String getEditChoiceImg() {
        return this.EditChoiceImg;
    }

    public void setEditChoiceImg(String editChoiceImg) {
        this.EditChoiceImg = editChoiceImg;
    }

    public int getSerno() {
        return this.Serno;
    }

    public void setSerno(int serno) {
        this.Serno = serno;
    }

    public int getNo() {
        return this.No;
    }

    public void setNo(int no) {
        this.No = no;
    }

    public int getClickCount() {
        return this.ClickCount;
    }

    /**
     * The value is stored exactly as given. Nothing in this class increments it, so keeping it
     * current is up to whoever calls the setter.
     */
    public void setClickCount(int clickCount) {
        this.ClickCount = clickCount;
    }

    public int getDownloadCount() {
        return this.DownloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.DownloadCount = downloadCount;
    }

    public int getEid() {
        return this.Eid;
    }

    public void setEid(int eid) {
        this.Eid = eid;
    }

    public String getID() {
        return this.ID;
    }

    public void setID(String iD) {
        this.ID = iD;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getSUMMARY() {
        return this.SUMMARY;
    }

    public void setSUMMARY(String sUMMARY) {
        this.SUMMARY = sUMMARY;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getGameCategoryID() {
        return this.GameCategoryID;
    }

    public void setGameCategoryID(String gameCategoryID) {
        this.GameCategoryID = gameCategoryID;
    }

    public String getCName() {
        return this.CName;
    }

    public void setCName(String cName) {
        this.CName = cName;
    }

    public String getDownloadUrl() {
        return this.DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.DownloadUrl = downloadUrl;
    }

    public String getPrice() {
        return this.Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }

    public String getIcon() {
        return this.Icon;
    }

    public void setIcon(String icon) {
        this.Icon = icon;
    }

    public String getImage() {
        return this.Image;
    }

    public void setImage(String image) {
        this.Image = image;
    }

    public String getContent() {
        return this.Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public long getFilesize() {
        return this.Filesize;
    }

    /**
     * This accepts any long, including 0 or a negative number, and stores it without unit
     * conversion.
     */
    public void setFilesize(long filesize) {
        this.Filesize = filesize;
    }

    public String getVersion() {
        return this.Version;
    }

    public void setVersion(String version) {
        this.Version = version;
    }

    public String getImageTag() {
        return this.ImageTag;
    }

    public void setImageTag(String imageTag) {
        this.ImageTag = imageTag;
    }

    public String getImageTagUrl() {
        return this.ImageTagUrl;
    }

    public void setImageTagUrl(String imageTagUrl) {
        this.ImageTagUrl = imageTagUrl;
    }

    public String getUpdate() {
        return this.Update;
    }

    public void setUpdate(String update) {
        this.Update = update;
    }

    public String getAreaName() {
        return this.AreaName;
    }

    public void setAreaName(String areaName) {
        this.AreaName = areaName;
    }
}
