// Stand-in for the app server's account actions: sign-up, login, user-id and phone checks,
// password and user-id recovery (one-time codes), profile, phone, passport and photo updates,
// children, device tokens, welcome notification and contact-us messages.
package stubs.server

import com.google.gson.JsonObject
import kotlin.random.Random

internal fun StubServer.url(base: String, upload: String): String = if (upload.isEmpty()) "" else base + "uploads/" + upload

/** Keeps an uploaded file; returns its name under /uploads/ ("" when there is no file). */
internal fun StubServer.store(file: Upload?): String {
    if (file == null || file.bytes.isEmpty()) return ""
    val name = state.nextId() + "_" + file.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
    state.uploads[name] = file
    return name
}

/** One entry of the "Check User" and "Mychart Login" lists (the account holder or a child). */
internal fun StubServer.userJson(u: User, base: String): JsonObject = obj(
    "error" to "false",
    "id" to u.id,
    "parent_id" to u.parentId,
    "user_id" to u.userId,
    "name" to u.name,
    "email" to u.email,
    "phone" to u.phone,
    "country_code" to u.countryCode,
    "dob" to u.dob,
    "gender" to u.gender,
    "profile" to url(base, u.profile),
    "passport_number" to u.passportNumber,
    "case_id" to u.caseId,
    "referral_code" to u.referralCode,
    "voluntary" to "0",
)

/** A child as the app keeps it in its child_array preference. */
internal fun StubServer.childJson(c: User, base: String): JsonObject = obj(
    "id" to c.id, "parent_id" to c.parentId, "name" to c.name, "dob" to c.dob, "profile" to url(base, c.profile),
    "gender" to c.gender, "passport_number" to c.passportNumber,
)

/** A one-time code of 4 to 6 random digits, remembered as the user's last code. */
internal fun StubServer.newOtp(u: User): String {
    val code = (1..Random.nextInt(4, 7)).joinToString("") { Random.nextInt(10).toString() }
    state.otps[u.id] = code
    return code
}

internal fun StubServer.signUp(r: Req): Resp {
    val handle = r.f("user_id").trim()
    val phone = r.f("phone").trim()
    val problem = when {
        handle.isEmpty() || r.f("password").isEmpty() -> "User ID and password are required."
        state.users.any { it.userId.equals(handle, true) } -> "This User ID is already taken."
        phone.isNotEmpty() && state.users.any { it.phone == phone } -> "This phone number is already registered."
        else -> null
    }
    if (problem != null) return reply("Signup", "error" to "true", "message" to problem)
    val user = User(
        id = state.nextId(), userId = handle, name = r.f("name").trim(), email = r.f("email").trim(), phone = phone,
        countryCode = r.f("country_code"), dob = r.f("dob"), gender = r.f("gender"), password = r.f("password"),
        profile = store(r.files["profile"]), referralCode = r.f("referral_code").trim(),
        timezone = r.f("current_timezone"), mobileId = r.f("mobile_id"),
    )
    state.users += user
    // child_data: [{child_name, child_dob, child_gender, child_image_name}]; photos in child_image[0..]
    val childImages = r.files.filterKeys { it.startsWith("child_image") }
    objects(r.f("child_data")).forEachIndexed { i, c ->
        val image = childImages.values.firstOrNull { it.fileName == c.str("child_image_name") } ?: childImages["child_image[$i]"]
        state.users += User(
            id = state.nextId(), userId = "", name = c.str("child_name"), email = "", phone = "", countryCode = "",
            dob = c.str("child_dob"), gender = c.str("child_gender"), password = "", profile = store(image), parentId = user.id,
        )
    }
    val answer = userJson(user, r.base)
    answer.addProperty("message", "Your account has been created.")
    answer.add("children", arr(state.childrenOf(user).map { childJson(it, r.base) }))
    return Resp.json(obj("Signup" to answer))
}

/** type "phone": credential is "+<code><number>"; type "user_id": credential is the login user id. */
internal fun StubServer.login(r: Req): Resp {
    val credential = r.f("credential").trim()
    val byPhone = r.f("type") == "phone"
    val user = state.parents().firstOrNull { if (byPhone) it.phone == credential else it.userId.equals(credential, true) }
    val entries = when {
        credential.isEmpty() || user == null ->
            listOf(obj("error" to "true", "message" to if (byPhone) "This phone number is not registered." else "This User ID is not registered."))
        user.password != r.f("password") -> listOf(obj("error" to "true", "message" to "The password is incorrect."))
        else -> listOf(userJson(user, r.base)) + state.childrenOf(user).map { userJson(it, r.base) }
    }
    return Resp.json(obj("Mychart Login" to entries))
}

internal fun StubServer.checkUserId(r: Req): Resp {
    val handle = r.f("user_id").trim()
    return if (handle.isEmpty() || state.users.any { it.userId.equals(handle, true) })
        reply("Check User ID", "error" to "true", "message" to "This User ID is already taken.")
    else reply("Check User ID", "error" to "false", "message" to "This User ID is available.")
}

/** The stored profile: the account holder first, then the children. Found by login user id, else by phone. */
internal fun StubServer.checkUser(r: Req): Resp {
    val handle = r.f("user_id").trim()
    val phone = r.f("phone").trim()
    val user = state.parents().firstOrNull { handle.isNotEmpty() && it.userId.equals(handle, true) }
        ?: state.parents().firstOrNull { phone.isNotEmpty() && it.phone == phone }
    val entries = if (user == null) listOf(obj("error" to "true", "message" to "User not found."))
    else listOf(userJson(user, r.base)) + state.childrenOf(user).map { userJson(it, r.base) }
    // a blank android_version never prompts for an update
    return Resp.json(obj("Check User" to entries, "android_version" to ""))
}

/** type "user_id" or "passport", with the date of birth (dd/MM/yyyy) as a second check. Hands out a one-time code. */
internal fun StubServer.checkUserPassportOrUserId(r: Req): Resp {
    val key = r.f("user_id_or_passport").trim()
    val byPassport = r.f("type") == "passport"
    val user = state.parents().firstOrNull {
        key.isNotEmpty() && if (byPassport) it.passportNumber.equals(key, true) else it.userId.equals(key, true)
    }
    return when {
        user == null -> reply("Check User", "error" to "true",
            "message" to if (byPassport) "No account has this passport number." else "No account has this User ID.")
        user.dob.trim() != r.f("date_of_birth").trim() -> reply("Check User", "error" to "true",
            "message" to "The date of birth does not match our records.")
        else -> reply("Check User", "error" to "false", "message" to "Account found.", "phone" to user.phone,
            "profile" to url(r.base, user.profile), "user_name" to user.name, "user_id" to user.userId, "otp" to newOtp(user))
    }
}

/** Sets a new password for the account with this phone number. */
internal fun StubServer.savePassword(r: Req): Resp {
    val phone = r.f("phone").trim()
    val user = state.parents().firstOrNull { phone.isNotEmpty() && it.phone == phone }
        ?: return reply("Save Password", "error" to "true", "message" to "No account has this phone number.")
    if (r.f("password").isEmpty()) return reply("Save Password", "error" to "true", "message" to "Please enter a password.")
    user.password = r.f("password")
    return reply("Save Password", "error" to "false", "message" to "Your password has been changed. Please log in.")
}

internal fun StubServer.updatePhone(r: Req): Resp {
    val user = state.findUser(r.f("user_id")) ?: return reply("Update Phone", "error" to "true", "message" to "User not found.")
    val phone = r.f("phone").trim()
    if (phone.isEmpty()) return reply("Update Phone", "error" to "true", "message" to "Please enter a phone number.")
    if (state.users.any { it !== user && it.phone == phone })
        return reply("Update Phone", "error" to "true", "message" to "This phone number is already registered.")
    user.phone = phone
    user.countryCode = r.f("country_code")
    return reply("Update Phone", "error" to "false", "message" to "Your phone number has been updated.")
}

/** passport_data: [{user_id, passport_number}] for the account holder and each child. */
internal fun StubServer.updatePassport(r: Req): Resp {
    var updated = 0
    objects(r.f("passport_data")).forEach { e ->
        val user = state.findUser(e.str("user_id")) ?: return@forEach
        if (e.str("passport_number").isNotBlank()) {
            user.passportNumber = e.str("passport_number").trim()
            updated++
        }
    }
    return if (updated == 0) reply("Passport Updated", "error" to "true", "message" to "No passport number was updated.")
    else reply("Passport Updated", "error" to "false", "message" to "Passport numbers updated successfully.")
}

internal fun StubServer.updateUserImage(r: Req): Resp {
    val user = state.findUser(r.f("user_id")) ?: return reply("update_user_image", "error" to "true", "message" to "User not found.")
    val name = store(r.files["profile"] ?: r.files.values.firstOrNull())
    if (name.isEmpty()) return reply("update_user_image", "error" to "true", "message" to "No image was received.")
    user.profile = name
    return reply("update_user_image", "error" to "false", "message" to "Profile picture updated.", "url" to url(r.base, name))
}

/** Reminds the user id (recover "user id") or hands out a code to reset the password (recover "password"). */
internal fun StubServer.resetPassword(r: Req): Resp {
    val credential = r.f("credential").trim()
    val byEmail = r.f("type").contains("email", true)
    val user = state.parents().firstOrNull { credential.isNotEmpty() && if (byEmail) it.email.equals(credential, true) else it.phone == credential }
        ?: return Resp.json(obj("error" to "true",
            "message" to if (byEmail) "No account has this email address." else "No account has this phone number."))
    return if (r.f("recover").contains("user", true))
        Resp.json(obj("error" to "false", "message" to "Your User ID (${user.userId}) has been sent to $credential.",
            "otp" to "", "phone" to user.phone))
    else Resp.json(obj("error" to "false", "message" to "A verification code has been sent to $credential.",
        "otp" to newOtp(user), "phone" to user.phone))
}

/** Here "error": "true" means the phone number IS registered (a code is then sent to it). */
internal fun StubServer.checkPhone(r: Req): Resp {
    val phone = r.f("phone").trim()
    val user = state.parents().firstOrNull { phone.isNotEmpty() && it.phone == phone }
        ?: return Resp.json(obj("error" to "false", "message" to "This phone number is not registered."))
    return Resp.json(obj("error" to "true", "message" to "A verification code has been sent to $phone.", "otp" to newOtp(user)))
}

internal fun StubServer.addChild(r: Req): Resp {
    val parent = state.findUser(r.f("parent_id"))?.takeIf { it.parentId.isEmpty() }
        ?: return Resp.json(obj("error" to "true", "message" to "Parent account not found."))
    if (r.f("name").isBlank()) return Resp.json(obj("error" to "true", "message" to "Please enter the child's name."))
    val child = User(
        id = state.nextId(), userId = "", name = r.f("name").trim(), email = "", phone = "", countryCode = "", dob = r.f("dob"),
        gender = r.f("gender"), password = "", profile = store(r.files["child_image"] ?: r.files.values.firstOrNull()), parentId = parent.id,
    )
    state.users += child
    return Resp.json(obj("error" to "false", "message" to "Child added successfully.", "data" to childJson(child, r.base)))
}

internal fun StubServer.addRemoveToken(r: Req): Resp {
    state.tokens.removeAll { it["user_id"] == r.f("user_id") && it["device_id"] == r.f("device_id") }
    state.tokens += mapOf("user_id" to r.f("user_id"), "device_id" to r.f("device_id"), "device_token" to r.f("device_token"))
    return reply("Add Remove Token", "error" to "false", "message" to "Token saved.")
}

internal fun StubServer.welcomeMessage(r: Req): Resp {
    val user = state.findUser(r.f("user_id")) ?: return reply("Welcome Message", "error" to "true", "message" to "User not found.")
    state.addNotification(user.id, "<b>Welcome to LIB Travel</b>",
        "<p>Hello ${esc(user.name)}, your account is ready. Fill in your arrival form before you travel to Liberia.</p>")
    return reply("Welcome Message", "error" to "false", "message" to "Welcome notification sent.")
}

/** Form-encoded, or multipart with a file part "image". */
internal fun StubServer.contactUs(r: Req): Resp {
    if (r.f("message").isBlank() || r.f("name").isBlank())
        return reply("Contact Us", "error" to "true", "message" to "Please enter your name and message.")
    state.contactMessages += mapOf(
        "name" to r.f("name"), "email" to r.f("email"), "phone" to r.f("phone"), "message" to r.f("message"),
        "device_id" to r.f("device_id"), "image" to url(r.base, store(r.files["image"] ?: r.files.values.firstOrNull())),
        "created_at" to now(),
    )
    return reply("Contact Us", "error" to "false", "message" to "Thank you for contacting us. We will get back to you soon.")
}
