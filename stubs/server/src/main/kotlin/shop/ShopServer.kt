// Stand-in for the shop API server behind the app's TaoService (plus itemcount, the guide page and images).
// Serves shop-data.json on loopback; the app reaches it through http.proxyHost/http.proxyPort, whatever host it names.
package shop

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.time.LocalDate
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.random.Random

class ShopServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port
    private val gson = Gson()
    private val db = JsonParser.parseReader(ShopServer::class.java.getResourceAsStream("/shop-data.json")!!.reader()).asJsonObject
    private val img = db["img"].asString
    private val products = db["products"].asJsonArray.map { product(it.asJsonArray) }
    private val topics = db["topics"].asJsonArray.map { it.asJsonObject }
    private val users = db["users"].asJsonArray.map { it.asJsonObject }.toMutableList()
    private val codes = HashMap<String, String>()

    init {
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                send(ex, 500, "application/json", gson.toJson(err(e.toString())).toByteArray())
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val name = ex.requestURI.path.substringAfterLast('/')
        val q = params(ex.requestURI.rawQuery) + params(String(ex.requestBody.readBytes()))
        when {
            name.endsWith(".png") || name.endsWith(".jpg") -> send(ex, 200, "image/png", png(name))
            name == "guide" -> send(ex, 200, "text/html; charset=utf-8", GUIDE.toByteArray())
            else -> {
                val r = api(name, q)
                send(ex, if (r == null) 404 else 200, "application/json; charset=utf-8", gson.toJson(r ?: err("no such call: $name")).toByteArray())
            }
        }
    }

    private fun api(name: String, q: Map<String, String>): Any? {
        if (name in SIGNED && md5(q.filterKeys { it != "sign" }.toSortedMap().map { "${it.key}=${it.value}" }.joinToString("&")) != q["sign"])
            return err("签名错误")
        val acc = q["account"].orEmpty()
        val user = users.find { it.s("uid") == q["uid"] }
        return when (name) {
            "index" -> mapOf("data" to home(), "status" to 200)
            "latest" -> mapOf("data" to db["latest"], "status" to 200)
            "adhb" -> ok(db["adhb"].asJsonArray.map { ad(it) })
            "adzoneid" -> users.find { it.s("uid") == q["agentid"] || pid(it) == q["agentid"] }?.let { ok(it.s("uid")) } ?: err("推广位不存在")
            "itemlist" -> ok(page(products.filter { p ->
                q["cid"].let { it.isNullOrEmpty() || it == "0" || it == p["cid"] } && (q["istop100"] ?: p["istop100"]) == p["istop100"] &&
                        (q["isbrand"] ?: p["isbrand"]) == p["isbrand"] && (q["quanprice"].isNullOrEmpty() || q["quanprice"] == "0" || p.n("quan_price") >= 100) &&
                        (q["keyword"].isNullOrEmpty() || p["title"]!!.contains(q["keyword"]!!, true)) && inPrice(p, q)
            }, q))
            "topicitemlist" -> topics.find { it.s("ID") == q["topicid"] }?.let { t -> ok(page(items(t).filter { inPrice(it, q) }, q)) } ?: err("专题不存在")
            "topiclist" -> ok(page(topics.filter { it.s("type").equals(q["type"], true) }.map { banner(it) }, q))
            "iteminfo" -> products.find { it["ID"] == q["id"] || it["goodsid"] == q["id"] }?.let { mapOf("data" to it, "status" to 200) } ?: err("商品不存在")
            "itemcount" -> products.find { it["ID"] == q["id"] }?.let { it["views"] = (it.n("views").toInt() + 1).toString(); ok(null) } ?: err("商品不存在")
            "getphonecode", "verifycode" -> "%06d".format(Random.nextInt(1000000)).let { codes[q["phone"] ?: acc] = it; ok(mapOf("code" to it), "验证码：$it") }
            "userregist" -> when {
                q["verify_code"].let { it == null || it != codes[acc] } -> err("验证码错误")
                users.any { it.s("account") == acc } -> err("该手机号已注册")
                !q["invite_code"].isNullOrEmpty() && users.none { it.s("code") == q["invite_code"] } -> err("邀请码无效")
                else -> {
                    codes.remove(acc)
                    val uid = (users.maxOf { it.s("uid").toInt() } + 1).toString()
                    val u = JsonObject()
                    mapOf("uid" to uid, "account" to acc, "password" to q["password"].orEmpty(), "name" to "用户" + acc.takeLast(4),
                            "code" to "A$uid", "invite_code" to q["invite_code"].orEmpty()).forEach { (k, v) -> u.addProperty(k, v) }
                    u.add("orders", JsonArray())
                    users.add(u)
                    ok(vcard(u), "注册成功")
                }
            }
            "forgetpasswd" -> when {
                q["verify_code"].let { it == null || it != codes[acc] } -> err("验证码错误")
                else -> users.find { it.s("account") == acc }?.let { codes.remove(acc); it.addProperty("password", q["password"]); ok(null, "密码已重置") } ?: err("该手机号未注册")
            }
            "userlogin" -> users.find { it.s("account") == acc && it.s("password") == q["password"] }?.let { ok(vcard(it), "登录成功") } ?: err("账号或密码错误")
            "searchvcard" -> user?.let { ok(vcard(it)) } ?: err("用户不存在")
            "bindcode" -> {
                val inviter = users.find { it.s("code") == q["invite_code"] }
                when {
                    user == null -> err("用户不存在")
                    user.s("invite_code").isNotEmpty() -> err("已绑定邀请码")
                    inviter == null || inviter == user -> err("邀请码无效")
                    else -> { user.addProperty("invite_code", inviter.s("code")); ok(null, "绑定成功") }
                }
            }
            "userlist" -> user?.let { u -> ok(team(u).drop(((q["page"]?.toIntOrNull() ?: 1) - 1).coerceAtLeast(0) * 10).take(10).map {
                mapOf("uid" to it.s("uid"), "name" to it.s("name"), "small_avatar" to img + "avatar.png", "large_avatar" to img + "avatar.png")
            }) } ?: err("用户不存在")
            "incomeprofile", "orderlist", "cashoutlist", "monthbilllist" -> user?.let { ok(profit(it, q["date"].orEmpty())) } ?: err("用户不存在")
            else -> null
        }
    }

    private fun product(a: JsonArray): MutableMap<String, String> {
        val id = a[0].asString
        val org = a[3].asBigDecimal
        val quan = a[4].asBigDecimal
        val price = (org - quan).stripTrailingZeros().toPlainString()
        return mutableMapOf("ID" to id, "goodsid" to "56000$id", "title" to a[2].asString, "d_title" to a[2].asString, "pic" to "${img}p$id.png",
                "cid" to a[1].asString, "org_price" to org.toPlainString(), "price" to price, "quan_price" to quan.toPlainString(),
                "sales_num" to a[5].asString, "istmall" to a[6].asString, "istop100" to a[7].asString, "isbrand" to a[8].asString,
                "views" to a[9].asString, "degree" to a[10].asString, "introduce" to "领${quan.toPlainString()}元券，券后${price}元",
                "quan_time" to "2026-12-31", "quan_link" to "http://app.shop.example/show/$id", "status" to "1")
    }

    private fun home(): Map<String, Any?> {
        val ix = db["index"].asJsonObject
        return mapOf("MODULE_TOPIC_1" to banner(topics.first { it.s("ID") == ix.s("topic1") }),
                "MODULE_TOPIC_2" to banner(topics.first { it.s("ID") == ix.s("topic2") }),
                "MODULE_BANNER_1" to ad(ix["banner1"]), "MODULE_BANNER_2" to ad(ix["banner2"]),
                "MODULE_HDP" to ix["hdp"].asJsonArray.map { ad(it) },
                "MODULE_BRAND" to topics.filter { it.s("type") == "BRAND" }.map { banner(it) },
                "MODULE_CATEGORY" to db["cats"].asJsonArray.mapIndexed { i, c ->
                    mapOf("cname" to c.asString, "cid" to i + 1, "item" to products.filter { it["cid"] == "${i + 1}" }.maxByOrNull { it.n("sales_num") })
                },
                "MODULE_TOP100" to products.filter { it["istop100"] == "1" }.sortedByDescending { it.n("sales_num") })
    }

    private fun items(t: JsonObject) = t["items"].asJsonArray.map { id -> products.first { it["ID"] == id.asString } }

    private fun banner(t: JsonObject) = mapOf("ID" to t.s("ID"), "title" to t.s("title"), "type" to t.s("type"), "introduce" to t.s("introduce"),
            "thumb" to img + (if (t.s("type") == "BRAND") "b" else "ad_t") + t.s("ID") + ".png", "total" to items(t).size.toString(),
            "goto" to "http://app.shop.example/api/topicitemlist?topicid=" + t.s("ID"), "status" to "1", "items" to items(t))

    private fun ad(e: JsonElement) = e.asJsonObject.deepCopy().apply { addProperty("thumb", img + s("thumb")) }

    private fun inPrice(p: Map<String, String>, q: Map<String, String>) =
            p.n("price") >= (q["pf"]?.toDoubleOrNull() ?: -1e9) && p.n("price") <= (q["pt"]?.toDoubleOrNull() ?: 1e9)

    private fun page(list: List<Map<String, Any?>>, q: Map<String, String>): Map<String, Any> {
        val size = q["pagesize"]?.toIntOrNull() ?: 20
        val p = q["p"]?.toIntOrNull() ?: 1
        val key = when (val o = q["orderby"]?.trim()) {
            "views", "degree", "price", "sales_num" -> o
            "sales" -> "sales_num"
            else -> "ID"
        }
        val sorted = list.sortedBy { (it[key] as String).toDouble() }.let { if (q["sort"].equals("ASC", true)) it else it.reversed() }
        return mapOf("totalsize" to list.size, "pagesize" to size, "totalpage" to (list.size + size - 1) / size, "nowpage" to p,
                "items" to sorted.drop((p - 1).coerceAtLeast(0) * size).take(size))
    }

    private class Order(val date: String, val level: Int, val amount: Int, val settled: Boolean)

    private fun orders(u: JsonObject) = u["orders"].asJsonArray.map { it.asJsonArray }
            .map { Order(LocalDate.now().minusDays(it[0].asLong).toString(), it[1].asInt, it[2].asInt, it[3].asInt == 1) }

    private fun team(u: JsonObject) = users.filter { it.s("invite_code") == u.s("code") }

    private fun pid(u: JsonObject) = "mm_1_2_" + u.s("uid")

    private fun vcard(u: JsonObject): Map<String, String> {
        val o = orders(u)
        val today = LocalDate.now().toString()
        return mapOf("uid" to u.s("uid"), "pid" to pid(u), "zid" to u.s("uid"), "invite_code" to u.s("invite_code"), "name" to u.s("name"),
                "mobile" to u.s("account"), "small_avatar" to img + "avatar.png", "large_avatar" to img + "avatar.png",
                "total_income" to o.sumOf { it.amount }.toString(), "month_income" to o.filter { it.date.startsWith(today.take(7)) }.sumOf { it.amount }.toString(),
                "today_income" to o.filter { it.date == today }.sumOf { it.amount }.toString(), "total_agents" to team(u).size.toString())
    }

    private fun profit(u: JsonObject, date: String): Map<String, Any> {
        val all = orders(u)
        val sel = all.filter { it.date.startsWith(date) }
        fun level(n: Int) = sel.filter { it.level == n }.let { l ->
            mapOf("order_numbers" to l.size, "settlement_numbers" to l.count { it.settled },
                    "income_amount" to l.sumOf { it.amount }, "settlement_amount" to l.filter { it.settled }.sumOf { it.amount })
        }
        return mapOf("total_income" to all.sumOf { it.amount }.toString(), "total_settlement" to all.filter { it.settled }.sumOf { it.amount },
                "total_unsettlement" to all.filterNot { it.settled }.sumOf { it.amount }, "date_income" to sel.sumOf { it.amount },
                "date_settlement" to sel.filter { it.settled }.sumOf { it.amount }, "my_incomes" to level(0), "first_incomes" to level(1), "second_incomes" to level(2))
    }

    private fun ok(data: Any?, msg: String? = null) = mapOf("error" to false, "status" to 200, "msg" to msg, "data" to data)

    private fun err(msg: String) = mapOf("error" to true, "status" to 400, "msg" to msg)

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun params(s: String?) = s.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    // A one-colour PNG: 750x300 for names starting with "ad", else 300x300.
    private fun png(name: String): ByteArray {
        val (w, h) = if (name.startsWith("ad")) 750 to 300 else 300 to 300
        val rgb = 0x808080 or (name.hashCode() and 0x7f7f7f)
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z -> repeat(h) { z.write(0); repeat(w) { z.write(rgb shr 16); z.write(rgb shr 8); z.write(rgb) } } }
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        for ((type, data) in listOf("IHDR" to ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).array(), "IDAT" to raw.toByteArray(), "IEND" to ByteArray(0))) {
            val chunk = type.toByteArray() + data
            d.writeInt(data.size)
            d.write(chunk)
            d.writeInt(CRC32().apply { update(chunk) }.value.toInt())
        }
        return out.toByteArray()
    }

    private fun JsonObject.s(k: String) = get(k).asString

    private fun Map<String, String>.n(k: String) = get(k)!!.toDouble()

    companion object {
        private val SIGNED = setOf("userlogin", "userregist", "forgetpasswd", "verifycode", "searchvcard", "bindcode",
                "userlist", "incomeprofile", "orderlist", "cashoutlist", "monthbilllist")
        private const val GUIDE = "<html><head><meta charset=\"utf-8\"><title>新手指南</title></head><body><h1>新手指南</h1>" +
                "<ol><li>浏览或搜索商品</li><li>领取优惠券</li><li>用券下单，立省差价</li></ol></body></html>"

        @JvmStatic
        fun main(args: Array<String>) {
            val s = ShopServer(args.firstOrNull()?.toInt() ?: 8089)
            s.start()
            println(s.port)
        }
    }
}
