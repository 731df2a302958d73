/*
 * Holds the literal JSON key strings that the adapter and decoder code looks fields up by, grouped
 * by the payload they belong to. The top-level constants cover file upload slots, backgrounds,
 * asset descriptors and remote events, and each nested class covers one object kind such as a
 * user, a conversation or event metadata. AssetJsonDecoder, EventJsonDecoder and
 * FileUploadJsonDecoder read fields by these names, so each value must match the JSON text
 * exactly. Every member is a public static final String, so the compiler inlines its value into
 * callers, and a changed value only takes effect in classes that are recompiled.
 */
package com.dorvania.model.internal.adapter;

public class JsonConstants {

  /**
   * FileUploadJsonDecoder reads get_url and put_url from each response entry into a wrapper's
   * download and upload URL respectively.
   */
  public static final String FILE_GET_URL = "get_url";
  public static final String FILE_PUT_URL = "put_url";
  public static final String FILE_UPLOAD_ASSETS = "assets";
  /**
   * The key text "type" recurs under many constants in different groups; each is only meaningful
   * inside its own object, so two constants with equal text are not interchangeable by intent.
   */
  public static final String FILE_UPLOAD_TYPE = "type";
  public static final String FILE_UPLOAD_MIME = "mime";
  /**
   * Unlike the snake_case keys around it, this value is hyphenated and capitalised, so it has to
   * be used exactly as written.
   */
  public static final String FILE_UPLOAD_CONTENT_MD5 = "Content-MD5";

  /**
   * Same text as Yubl.Background.URL and Yubl.Background.COLOR, so either pair resolves to
   * identical keys.
   */
  public static final String BACKGROUND_URL = "url";
  public static final String BACKGROUND_COLOR = "color";

  /**
   * Top-level keys of an asset descriptor as read by AssetJsonDecoder.decode: a type string, an
   * integer version that becomes 0 when absent because optInt is used, an events object and an
   * editable_properties array of strings.
   */
  public static final String ASSET_TYPE = "type";
  public static final String ASSET_VERSION = "version";
  public static final String ASSET_EVENTS = "events";
  public static final String ASSET_EDITABLE_PROPERTIES = "editable_properties";
  public static final String ASSET_ACTION_DRAW = "draw";
  public static final String ASSET_ACTION_ANIMATE = "anim";
  public static final String ASSET_ACTION_SOUND = "sound";
  public static final String ASSET_ACTION_VIBRATE = "vibrate";
  /**
   * Fields of the anim object; start, end and template are only read when the anim type is
   * SEQUENCE, and template is resolved against the content directory in the same way as draw and
   * sound.
   */
  public static final String ASSET_ANIM_TYPE = "type";
  public static final String ASSET_ANIM_START = "start";
  public static final String ASSET_ANIM_END = "end";
  public static final String ASSET_ANIM_TEMPLATE = "template";

  /**
   * EventJsonDecoder returns null unless event_type is present and maps to a known type; metadata
   * is an optional object whose fields use the Metadata keys.
   */
  public static final String EVENT_TYPE = "event_type";
  public static final String EVENT_METADATA = "metadata";

  /**
   * Keys of a user object; every constant here is prefixed USER_ except DISTANCE, and none of them
   * is read by the decoders in this package directly.
   */
  public static final class User {

    public static final String USER_ID = "id";
    public static final String USER_ADMIN = "admin";
    public static final String USER_BIOGRAPHY = "biography";
    public static final String USER_FIRST_NAME = "first_name";
    public static final String USER_LAST_NAME = "last_name";
    public static final String USER_PHONE_NUMBER = "phone_number";
    public static final String USER_COUNTRY_CODE = "country_code";
    public static final String USER_PROFILE_IMAGE = "profile_image";
    public static final String USER_USERNAME = "username";
    public static final String USER_PRIVACY = "privacy";
    public static final String USER_PRIVATE_PROFILE = "private_profile";
    public static final String USER_LAST_PUBLIC_YUBLS = "last_public_yubls";
    public static final String USER_TYPE = "type";
    public static final String DISTANCE = "distance";
    public static final String USER_FOLLOWING = "following";
    public static final String USER_FOLLOWERS = "followers";

    /**
     * Nested one level below User, so these keys apply to an inner object rather than to the user
     * object itself.
     */
    public static final class Type {
      public static final String NAME = "name";
      public static final String VERIFIED = "verified";
      public static final String SHOW = "show";
    }
  }

  public static final class UsernameAvailableResult {
    public static final String AVAILABLE = "available";
  }

  /**
   * Element keys plus a nested Extra class, whose single key is looked up one level further in,
   * inside the extras object.
   */
  public static final class Element {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String EXTRAS = "extras";
    public static final String IDENTIFIER = "identifier";

    public static final class Extra {
      public static final String ELEMENTS = "elements";
    }
  }

  public static final class Pack {
    public static final String ID = "id";
    public static final String THUMB = "thumb";
    public static final String ELEMENTS = "elements";
  }

  /**
   * Keys of one pack entry; the nested Data class holds the keys one level further in, under data.
   */
  public static final class PackElement {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String THUMB = "thumb";
    public static final String DATA = "data";

    public static final class Data {
      public static final String BACKGROUND_COLORS = "background_colors";
      public static final String COUNT = "count";
      public static final String SCALE = "scale";
    }
  }

  /**
   * Several keys here (id, type, thumb_url, summary) share their text with keys in other groups,
   * so searching for a literal finds more than one group.
   */
  public static final class Yubl {
    public static final String ID = "id";
    public static final String YUBL = "yubl";
    public static final String THUMB_URL = "thumb_url";
    public static final String VERSION = "version";
    public static final String CHANNEL = "channel";
    public static final String CREATOR = "creator";
    public static final String CREATED_AT = "created_at";
    public static final String SHARED_AT = "shared_at";
    public static final String SHARED_BY = "shared_by";
    public static final String SHARED_BY_ME = "shared_by_me";
    public static final String DATA = "data";
    public static final String STATE = "state";
    public static final String SUMMARY = "summary";
    public static final String TYPE = "type";
    public static final String TIMESTAMP = "timestamp";
    public static final String ELEMENTS = "elements";
    public static final String SHARE_COUNT = "share_count";
    public static final String BACKGROUND = "background";

    /**
     * Same text as BACKGROUND_URL and BACKGROUND_COLOR at the top of this class.
     */
    public static final class Background {
      public static final String URL = "url";
      public static final String COLOR = "color";
    }
  }

  public static final class Relationship {
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String FOLLOWING = "following";
    public static final String ID = "id";
  }

  public static final class Summary {
    public static final String ID = "id";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String THUMB_URL = "thumb_url";
    public static final String ELEMENT = "element";
    public static final String VALUE = "value";
    public static final String TYPE = "type";
  }

  public static final class ContactUpload {
    public static final String NUMBER = "number";
  }

  /**
   * Location is a nested object holding the longitude and latitude keys.
   */
  public static final class Interaction {
    public static final String USER = "user";
    public static final String LOCATION = "location";
    /**
     * The key text is updated_at, identical to Conversation.UPDATED_AT.
     */
    public static final String UPDATE_AT = "updated_at";
    public static final String OPTION = "option";

    public static final class Location {
      public static final String LONGITUDE = "longitude";
      public static final String LATITUDE = "latitude";
    }
  }

  public static final class Conversation {
    public static final String ID = "id";
    public static final String ICON = "icon";
    public static final String HAS_CUSTOM_ICON = "has_custom_icon";
    public static final String NAME = "name";
    public static final String USERS = "users";
    public static final String USER = "user";
    public static final String LEFT = "left";
    public static final String MUTED = "muted";
    public static final String ITEMS = "items";
    public static final String UPDATED_AT = "updated_at";
    /**
     * This key is camelCase while the rest of this class is snake_case, so it must be written
     * exactly as given.
     */
    public static final String PARTICIPANT_COUNT = "participantCount";
    public static final String YUBLS = "yubls";
  }

  public static final class ConversationObject {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String SUMMARY = "summary";
  }

  /**
   * Keys of the metadata object in a remote event; EventJsonDecoder reads each with an opt call,
   * so any may be missing, with strings falling back to null, has_call to false and count to 0.
   */
  public static final class Metadata {
    public static final String CONVERSATION_ID = "conversation_id";
    /**
     * EventJsonDecoder reads this only when conversation_id is absent, and stores its value as the
     * event's conversation id.
     */
    public static final String CHANNEL = "channel"; // Compatibility Key
    public static final String YUBL_ID = "yubl_id";
    public static final String ELEMENT_ID = "element_id";
    public static final String CREATOR_ID = "creator_id";
    public static final String USER_ID = "user_id";
    public static final String PARENT_ID = "parent_id";
    public static final String HAS_CALL = "has_call";
    public static final String ADDED_BY = "added_by";
    public static final String COUNT = "count";
    /**
     * The key text is option even though the constant name differs; EventJsonDecoder stores its
     * value through setOptionId.
     */
    public static final String CHILD_ELEMENT_ID = "option";
    /**
     * users is read as an array of id strings, and summary as an object that EventJsonDecoder
     * turns into a Yubl attached to the event.
     */
    public static final String USERS = "users";
    public static final String SUMMARY = "summary";
  }

  public static final class NotificationsTemplate {
    public static final String SETTINGS = "settings";
    public static final String VIBRATION_WITH_SOUND = "vibration_with_sound";
    public static final String SOUND = "sound";
    public static final String SENDER_IMAGE = "sender_image";
    public static final String TAP_DESTINATION = "tap_destination";
    public static final String BODY = "body";
    public static final String TITLE = "title";
    public static final String THUMBNAIL = "thumbnail";
    public static final String MIN_FREQUENCY = "min_frequency";
    public static final String SECONDS = "seconds";
    public static final String DATA = "data";
    public static final String TEMPLATES = "templates";
    public static final String RULES = "rules";
    /**
     * notificationSetting is camelCase, unlike the snake_case keys around it.
     */
    public static final String NOTIFICATION_SETTING = "notificationSetting";
    public static final String PAGE = "page";
  }
}
