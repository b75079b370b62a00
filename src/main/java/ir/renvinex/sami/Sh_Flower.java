package ir.renvinex.sami;

/**
 * One row of a "main" table: a catalog book (DBAdapter) or a paragraph of a book file (DBAdapters,
 * whose "text" column fills title).
 */
public class Sh_Flower {

    private int id;
    private String title;
    private String subject;
    private String img_adrs;
    private String content;
    private String more;
    private int fav;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getImg_adrs() {
        return img_adrs;
    }

    public void setImg_adrs(String img_adrs) {
        this.img_adrs = img_adrs;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public int getfav() {
        return fav;
    }

    public void setfav(int fav) {
        this.fav = fav;
    }
}
