/*
 * ProfileItem describes one profile screen entry parsed from JSON with kotlinx.serialization, with
 * hyphenated JSON keys mapped to properties through SerialName. Raw strings for the item type,
 * button action and text alignment are stored privately and turned into enums only when the public
 * getters are read. The style is kept as an untyped JsonObject. A caller picks one of the nested
 * style classes and decodes it on demand through getStyle.
 */
package com.jalverel.helpontour.data.configuration.models

import com.jalverel.helpontour.core.extensions.decodeJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only the type key is required. A JSON object without it fails deserialization, while missing
 * params or style fall back to null.
 */
@Serializable
class ProfileItem(

    @SerialName("button-params")
    val buttonParams: ButtonParams? = null,

    @SerialName("update-attribute-params")
    val updateAttributeParams: UpdateAttributeParams? = null,

    @SerialName("achievements-params")
    val achievementsParams: AchievementsParams? = null,

    @SerialName("type")
    private val typeString: String,

    @SerialName("style")
    val style: JsonObject? = null,

    ) {

    /**
     * Reified T lets decodeJson know the target type at runtime. The stored JsonObject is turned
     * back into text and decoded again as T. Any exception, such as asking for ButtonStyle on an
     * avatar style, yields null instead of propagating.
     */
    inline fun <reified T> getStyle(): T? {
        return try {
            style.toString().decodeJson<T>()
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * Recomputed on every read by an exact, case-sensitive match, so "member card" with its space
     * maps to MEMBER_CARD. Because first is used, an unknown string throws NoSuchElementException,
     * unlike action and textAlignment, which return null.
     */
    val type: ItemType
        get() = ItemType.values().first { it.value == typeString }

    /**
     * Cервисный класс для получения информации о параметрах компонента достижений
     */
    @Serializable
    class AchievementsParams(
        val title: String,
    )

    /**
     * All three fields lack defaults, so update-attribute-params without edit-screen-params fails
     * the whole parse.
     */
    @Serializable
    class UpdateAttributeParams(
        val caption: String,
        val attribute: String,
        @SerialName("edit-screen-params")
        val editScreenParams: EditScreenParams
    ) {
        @Serializable
        class EditScreenParams(
            @SerialName("input-type")
            val inputType: String,
            @SerialName("description")
            val description: String,
            @SerialName("placeholder")
            val placeholder: String,
            @SerialName("save-button-caption")
            val saveButtonCaption: String
        ) {
            /**
             * Only the exact string "singleline" counts. Any other value, including "SingleLine",
             * reports false.
             */
            fun isInputTypeSingleLine(): Boolean = inputType == "singleline"
        }
    }

    @Serializable
    class ButtonParams(
        @SerialName("title")
        val title: String,

        @SerialName("url")
        val url: String? = null,

        @SerialName("action")
        private val actionString: String
    ) {
        /**
         * Uses find, so an unrecognised value such as "openlink" gives null rather than an
         * exception.
         */
        val action: Action?
            get() = Action.values().find { it.value == actionString }

        enum class Action(val value: String) {
            OPEN_PUBLIC_PROFILE("open-public-profile"),
            OPEN_LINK("open-link"),
            LOG_OUT("log-out"),
            DELETE_ACCOUNT("delete-account"),
            SHOW_LIVE_CHAT("show-live-chat")
        }
    }

    /**
     * Класс для фнализации парсинга типа іtem
     */
    enum class ItemType(val value: String) {
        /**
         * These values are compared verbatim with the JSON type string, spaces included.
         */
        MEMBER_CARD("member card"),
        AVATAR("avatar"),
        EMAIL("email"),
        PASSWORD("password"),
        COUNTRY("country"),
        PHONE_NUMBER("phone number"),
        ATTRIBUTE("attribute"),
        SEPARATOR("separator"),
        BUTTON("button"),
        ACHIEVEMENTS("achievements")
    }

    /**
     * Сервисный класс для получения инфоормации о стилях компонента достижений
     */
    @Serializable
    class AchievementsStyle(
        @SerialName("bg-color")
        val backgroundColor: String,
        val title: LabelParams,
        val error: LabelParams,
    )

    /**
     * Класс, содержащий информацию о стиле компонента "member_card"
     */
    @Serializable
    class MemberBadgeParams(
        @SerialName("background-color")
        val backgroundColor: String,
        @SerialName("icon")
        val icon: String? = null,
        @SerialName("label")
        val label: LabelParams,
    )

    /**
     * Сервисный класс для получения информации о стиле компонента "button"
     */
    @Serializable
    class ButtonStyle(
        @SerialName("bg-color")
        val backgroundColor: String,
        @SerialName("title-label")
        val titleLabel: LabelParams,
        @SerialName("height")
        val height: Int,
        @SerialName("text-alignment")
        private val textAlignmentString: String,
    ) {

        /**
         * Выставление выравнивания текста для элемента
         */
        val textAlignment: TextAlignment?
            get() = TextAlignment.values().find { it.value == textAlignmentString }

        /**
         * textAlignment resolves through find, so any value other than "left" or "center" becomes
         * null.
         */
        enum class TextAlignment(val value: String) {
            LEFT("left"),
            CENTER("center")
        }
    }

    /**
     * Стиль компонента "avatar"
     */
    @Serializable
    class AvatarItemStyle(
        @SerialName("placeholder-color")
        val placeholderColor: String,
    )
    /**
     * Класс, содержащий информацию о стилях отдельно взятого аттрибута или функции в компоненте "набора аттрибутов"
     */

    @Serializable
    class ItemStyle(
        @SerialName("title-label")
        val titleLabel: LabelParams,
        @SerialName("caption-label")
        val captionLabel: LabelParams,
        @SerialName("bg-color")
        val backgroundColor: String
    )
}
