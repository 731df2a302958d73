/*
 * Immutable model of a yubl: required id, created, creator, background, element list, thumbnail
 * URL and type, plus a version, share count and sharing flag, and optional timestamp, sharedBy and
 * sharedAt. Instances come only from the nested Builder, because the constructor is private. The
 * Builder collects values through chained setters and lets build() report every missing required
 * property at once. A second Builder constructor copies an existing Yubl, so callers can change a
 * few properties and build a new instance. equals, hashCode and toString cover all thirteen
 * properties.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

final class AutoValue_Yubl extends Yubl {

  private final String id;
  private final String created;
  private final String timestamp;
  private final Profile creator;
  private final Background background;
  private final List<Element> elements;
  private final String thumbUrl;
  private final int version;
  private final String yublType;
  private final Profile sharedBy;
  private final int shareCount;
  private final boolean sharedByMe;
  private final String sharedAt;

  /**
   * Reached only from Builder.build(), which has already rejected missing required values, so
   * these null checks act as a second guard. The elements list reference is stored as given, so
   * later changes the caller makes to that list show through elements(), equals and hashCode.
   */
  private AutoValue_Yubl(
      String id,
      String created,
      @Nullable String timestamp,
      Profile creator,
      Background background,
      List<Element> elements,
      String thumbUrl,
      int version,
      String yublType,
      @Nullable Profile sharedBy,
      int shareCount,
      boolean sharedByMe,
      @Nullable String sharedAt) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (created == null) {
      throw new NullPointerException("Null created");
    }
    this.created = created;
    this.timestamp = timestamp;
    if (creator == null) {
      throw new NullPointerException("Null creator");
    }
    this.creator = creator;
    if (background == null) {
      throw new NullPointerException("Null background");
    }
    this.background = background;
    if (elements == null) {
      throw new NullPointerException("Null elements");
    }
    this.elements = elements;
    if (thumbUrl == null) {
      throw new NullPointerException("Null thumbUrl");
    }
    this.thumbUrl = thumbUrl;
    this.version = version;
    if (yublType == null) {
      throw new NullPointerException("Null yublType");
    }
    this.yublType = yublType;
    this.sharedBy = sharedBy;
    this.shareCount = shareCount;
    this.sharedByMe = sharedByMe;
    this.sharedAt = sharedAt;
  }

  @NonNull
  @Override
  public String id() {
    return id;
  }

  @NonNull
  @Override
  public String created() {
    return created;
  }

  @Nullable
  @Override
  public String timestamp() {
    return timestamp;
  }

  @NonNull
  @Override
  public Profile creator() {
    return creator;
  }

  @NonNull
  @Override
  public Background background() {
    return background;
  }

  @NonNull
  @Override
  public List<Element> elements() {
    return elements;
  }

  @NonNull
  @Override
  public String thumbUrl() {
    return thumbUrl;
  }

  @Override
  public int version() {
    return version;
  }

  @NonNull
  @Override
  public String yublType() {
    return yublType;
  }

  @Nullable
  @Override
  public Profile sharedBy() {
    return sharedBy;
  }

  @Override
  public int shareCount() {
    return shareCount;
  }

  @Override
  public boolean sharedByMe() {
    return sharedByMe;
  }

  @Nullable
  @Override
  public String sharedAt() {
    return sharedAt;
  }

  @Override
  public String toString() {
    // Nested values such as creator, background and each element are rendered with their own
    // toString. Optional values print as "null".
    return "Yubl{"
         + "id=" + id + ", "
         + "created=" + created + ", "
         + "timestamp=" + timestamp + ", "
         + "creator=" + creator + ", "
         + "background=" + background + ", "
         + "elements=" + elements + ", "
         + "thumbUrl=" + thumbUrl + ", "
         + "version=" + version + ", "
         + "yublType=" + yublType + ", "
         + "sharedBy=" + sharedBy + ", "
         + "shareCount=" + shareCount + ", "
         + "sharedByMe=" + sharedByMe + ", "
         + "sharedAt=" + sharedAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Yubl) {
      Yubl that = (Yubl) o;
      // The required object properties are compared with equals directly, because the constructor
      // guarantees they are non-null. The nullable timestamp, sharedBy and sharedAt count as equal
      // when both sides are null. elements uses List.equals, so two lists match only with equal
      // elements in the same order.
      return (this.id.equals(that.id()))
           && (this.created.equals(that.created()))
           && ((this.timestamp == null) ? (that.timestamp() == null) : this.timestamp.equals(that.timestamp()))
           && (this.creator.equals(that.creator()))
           && (this.background.equals(that.background()))
           && (this.elements.equals(that.elements()))
           && (this.thumbUrl.equals(that.thumbUrl()))
           && (this.version == that.version())
           && (this.yublType.equals(that.yublType()))
           && ((this.sharedBy == null) ? (that.sharedBy() == null) : this.sharedBy.equals(that.sharedBy()))
           && (this.shareCount == that.shareCount())
           && (this.sharedByMe == that.sharedByMe())
           && ((this.sharedAt == null) ? (that.sharedAt() == null) : this.sharedAt.equals(that.sharedAt()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each int is XORed in directly. The boolean adds 1231 or 1237, the values Boolean.hashCode
    // uses. Null optionals add 0. The list hash depends on element order, in line with equals.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.created.hashCode();
    h *= 1000003;
    h ^= (timestamp == null) ? 0 : this.timestamp.hashCode();
    h *= 1000003;
    h ^= this.creator.hashCode();
    h *= 1000003;
    h ^= this.background.hashCode();
    h *= 1000003;
    h ^= this.elements.hashCode();
    h *= 1000003;
    h ^= this.thumbUrl.hashCode();
    h *= 1000003;
    h ^= this.version;
    h *= 1000003;
    h ^= this.yublType.hashCode();
    h *= 1000003;
    h ^= (sharedBy == null) ? 0 : this.sharedBy.hashCode();
    h *= 1000003;
    h ^= this.shareCount;
    h *= 1000003;
    h ^= this.sharedByMe ? 1231 : 1237;
    h *= 1000003;
    h ^= (sharedAt == null) ? 0 : this.sharedAt.hashCode();
    return h;
  }

  /**
   * version, shareCount and sharedByMe are held as boxed Integer and Boolean so that null can mean
   * "not set yet". build() can then tell an unset value from a real 0 or false.
   */
  static final class Builder extends Yubl.Builder {
    private String id;
    private String created;
    private String timestamp;
    private Profile creator;
    private Background background;
    private List<Element> elements;
    private String thumbUrl;
    private Integer version;
    private String yublType;
    private Profile sharedBy;
    private Integer shareCount;
    private Boolean sharedByMe;
    private String sharedAt;
    Builder() {
    }
    /**
     * Copies all thirteen properties from the source, so build() succeeds straight away when the
     * source's required accessors return non-null values. version, shareCount and sharedByMe are
     * autoboxed here.
     */
    Builder(Yubl source) {
      this.id = source.id();
      this.created = source.created();
      this.timestamp = source.timestamp();
      this.creator = source.creator();
      this.background = source.background();
      this.elements = source.elements();
      this.thumbUrl = source.thumbUrl();
      this.version = source.version();
      this.yublType = source.yublType();
      this.sharedBy = source.sharedBy();
      this.shareCount = source.shareCount();
      this.sharedByMe = source.sharedByMe();
      this.sharedAt = source.sharedAt();
    }
    /**
     * Every setter stores its argument without a check and returns this for chaining. A null
     * passed for a required property is caught only later, in build().
     */
    @Override
    public Yubl.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public Yubl.Builder created(String created) {
      this.created = created;
      return this;
    }
    @Override
    public Yubl.Builder timestamp(@Nullable String timestamp) {
      this.timestamp = timestamp;
      return this;
    }
    @Override
    public Yubl.Builder creator(Profile creator) {
      this.creator = creator;
      return this;
    }
    @Override
    public Yubl.Builder background(Background background) {
      this.background = background;
      return this;
    }
    @Override
    public Yubl.Builder elements(List<Element> elements) {
      this.elements = elements;
      return this;
    }
    @Override
    public Yubl.Builder thumbUrl(String thumbUrl) {
      this.thumbUrl = thumbUrl;
      return this;
    }
    @Override
    public Yubl.Builder version(int version) {
      // Autoboxed into the Integer field. Setting 0 still counts as set, because only null is
      // treated as missing.
      this.version = version;
      return this;
    }
    @Override
    public Yubl.Builder yublType(String yublType) {
      this.yublType = yublType;
      return this;
    }
    @Override
    public Yubl.Builder sharedBy(@Nullable Profile sharedBy) {
      this.sharedBy = sharedBy;
      return this;
    }
    @Override
    public Yubl.Builder shareCount(int shareCount) {
      this.shareCount = shareCount;
      return this;
    }
    @Override
    public Yubl.Builder sharedByMe(boolean sharedByMe) {
      this.sharedByMe = sharedByMe;
      return this;
    }
    @Override
    public Yubl.Builder sharedAt(@Nullable String sharedAt) {
      this.sharedAt = sharedAt;
      return this;
    }
    @Override
    public Yubl build() {
      // Appends the name of each unset required property before throwing, so a single exception
      // lists them all. With id and version unset, the message is "Missing required properties: id
      // version". timestamp, sharedBy and sharedAt are optional and are not checked.
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.created == null) {
        missing += " created";
      }
      if (this.creator == null) {
        missing += " creator";
      }
      if (this.background == null) {
        missing += " background";
      }
      if (this.elements == null) {
        missing += " elements";
      }
      if (this.thumbUrl == null) {
        missing += " thumbUrl";
      }
      if (this.version == null) {
        missing += " version";
      }
      if (this.yublType == null) {
        missing += " yublType";
      }
      if (this.shareCount == null) {
        missing += " shareCount";
      }
      if (this.sharedByMe == null) {
        missing += " sharedByMe";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing version, shareCount and sharedByMe cannot throw here, because the checks above
      // rejected any null among them.
      return new AutoValue_Yubl(
          this.id,
          this.created,
          this.timestamp,
          this.creator,
          this.background,
          this.elements,
          this.thumbUrl,
          this.version,
          this.yublType,
          this.sharedBy,
          this.shareCount,
          this.sharedByMe,
          this.sharedAt);
    }
  }

}
