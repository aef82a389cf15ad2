#!/usr/bin/env python3
# Stand-in for the app's backend, which can't be had here. It is a small but working
# replacement: it keeps its own state in memory (seeded from data.json next to this file),
# issues and checks SMS / e-mail codes, captchas, sessions, registration tokens and audit
# records the way the real backend would. It listens on the loopback address (127.0.0.1) only.
#
#   python3 stubs/server/server.py --port 0      # prints "LISTENING <port>" once, then serves
#
# Codes that a gateway would send are printed to stdout as "CODE <phone-or-email> <code>".
# Python 3.11 standard library only.
import argparse
import base64
import copy
import hashlib
import io
import json
import os
import re
import secrets
import signal
import struct
import sys
import threading
import time
import zipfile
import zlib
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))

# errno values (0 = success). 611 is the one the app itself branches on (unknown phone / e-mail).
E_NOT_LOGGED_IN, E_NOT_FOUND, E_SERVER = 401, 404, 500
E_UNREGISTERED = 611
E_BAD_ACCOUNT, E_BAD_PARAM, E_BAD_CAPTCHA, E_BAD_CODE, E_TOO_OFTEN = 1001, 1002, 1003, 1004, 1005
E_NO_COMPANY, E_NO_SELF_REG, E_BAD_SIGN = 1006, 1007, 1008
E_PWD_RULE = 1017  # ModifyPwdFragment shows errMsg in its rule box for this one
E_BAD_TOKEN, E_IN_AUDIT, E_NO_AUDIT, E_AUDIT_PENDING = 1020, 1021, 1022, 1023

CH_MOBILE, CH_JOBNUM, CH_EMAIL = "0", "1", "2"  # AuditType wire values
PHONE_RE = re.compile(r"^1\d{10}$")
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
PWD_RULE = "密码需为8-20位，同时包含字母和数字，且不能与原密码相同"
CODE_TTL, CAPTCHA_TTL, TOKEN_TTL = 300, 300, 1800


def log(line):
    print(line, flush=True)


class ApiError(Exception):
    def __init__(self, errno, msg, data=None):
        super().__init__(msg)
        self.errno, self.msg, self.data = errno, msg, data


class Resp:
    def __init__(self, body, ctype="application/json; charset=utf-8", status=200, cookies=(), headers=()):
        self.body, self.ctype, self.status = body, ctype, status
        self.cookies, self.headers = list(cookies), list(headers)


def to_json(obj):
    # ASCII only: some of the app's clients decode with the platform charset.
    return json.dumps(obj, ensure_ascii=True).encode("ascii")


def envelope(errno, msg, data=None, **extra):
    # The app's models disagree on the message key (errMsg vs errmsg), so both are sent.
    return dict({"errno": errno, "errMsg": msg, "errmsg": msg, "data": data}, **extra)


def ok(data=None, cookies=(), **extra):
    return Resp(to_json(envelope(0, "", data, **extra)), cookies=cookies)


def raw_json(obj):
    return Resp(to_json(obj))


# ---------------------------------------------------------------- passwords
# The app sends passwords as EncodeUtil.encode(bytes): Base64 (Base642, which breaks lines every
# 76 characters). An MD5 hex digest or the plain text are accepted too.
def decode_pwd(given):
    try:
        text = base64.b64decode(re.sub(r"\s+", "", given), validate=True).decode("utf-8")
        if text and text.isprintable():
            return text
    except Exception:
        pass
    return given


def pwd_matches(stored, given):
    if not stored or not given:
        return False
    return stored in (given, decode_pwd(given)) or given.lower() == hashlib.md5(stored.encode()).hexdigest()


def pwd_rule_ok(new, old):
    return 8 <= len(new) <= 20 and re.search(r"[A-Za-z]", new) and re.search(r"\d", new) and new != old


# ---------------------------------------------------------------- captcha PNG
FONT = {  # 5x7 digits
    "0": "01110100011001110101110011000101110", "1": "00100011000010000100001000010001110",
    "2": "01110100010000100010001000100011111", "3": "11111000100010000010000011000101110",
    "4": "00010001100101010010111110001000010", "5": "11111100001111000001000011000101110",
    "6": "00110010001000011110100011000101110", "7": "11111000010001000100010000100001000",
    "8": "01110100011000101110100011000101110", "9": "01110100011000101111000010001001100",
}


def png(width, height, rows):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\x00" + bytes(r) for r in rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def captcha_png(text):
    w, h, scale = 100, 40, 3
    rnd = secrets.SystemRandom()
    bg = [rnd.randint(225, 250) for _ in range(3)]
    rows = [bytearray(bg * w) for _ in range(h)]

    def put(x, y, color):
        if 0 <= x < w and 0 <= y < h:
            rows[y][3 * x:3 * x + 3] = bytes(color)
    for i, ch in enumerate(text):
        color = [rnd.randint(20, 110) for _ in range(3)]
        ox, oy = 8 + i * 22 + rnd.randint(-2, 2), 9 + rnd.randint(-3, 3)
        for k, bit in enumerate(FONT[ch]):
            if bit == "1":
                for dx in range(scale):
                    for dy in range(scale):
                        put(ox + (k % 5) * scale + dx, oy + (k // 5) * scale + dy, color)
    for _ in range(2):  # two noise lines and some dots
        y0, y1, color = rnd.randint(0, h - 1), rnd.randint(0, h - 1), [rnd.randint(80, 180) for _ in range(3)]
        for x in range(w):
            put(x, y0 + (y1 - y0) * x // w, color)
    for _ in range(150):
        put(rnd.randint(0, w - 1), rnd.randint(0, h - 1), [rnd.randint(60, 200) for _ in range(3)])
    return png(w, h, rows)


# ---------------------------------------------------------------- web plugin / apk bundles
PLUGIN_PAGE = """<!DOCTYPE html>
<html lang="zh-CN"><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1">
<title>{title}</title>
<style>body{{font-family:sans-serif;margin:0;padding:24px;color:#222}}h1{{font-size:20px}}
.tag{{color:#5289ff}}</style></head>
<body><h1 id="title">{title}</h1>
<p>插件 <span class="tag">{plugin_id}</span> 版本 <span id="version">{version}</span>，页面 <b>{page}</b>。</p>
<p>这是本地替身服务器生成的插件页面。</p></body></html>
"""


def fixed_zip(files):
    """Same bytes for the same content (fixed dates), so the md5 in the plugin list stays valid."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in files:
            info = zipfile.ZipInfo(name, date_time=(2024, 1, 1, 0, 0, 0))
            info.external_attr = (0o40755 << 16) | 0x10 if name.endswith("/") else 0o644 << 16
            z.writestr(info, data, zipfile.ZIP_STORED if name.endswith("/") else zipfile.ZIP_DEFLATED)
    return buf.getvalue()


def plugin_zip(p):
    # FileUtils.unzip drops each entry's first path segment, so everything sits under one top
    # folder; WebPluginUtils reads <plugin dir>/config.json and opens the page's "file".
    root = p["plugin_id"] + "/"
    pages = [dict(name=pg["name"], file=pg["file"], login=pg.get("login", False), request=None) for pg in p["pages"]]
    config = {"plugin_id": p["plugin_id"], "plugin_version": p["plugin_version"], "pages": pages}
    files = [(root, b""), (root + "config.json", json.dumps(config, ensure_ascii=False, indent=2).encode())]
    for pg in p["pages"]:
        html = PLUGIN_PAGE.format(title=p.get("title", p["plugin_id"]), plugin_id=p["plugin_id"],
                                  version=p["plugin_version"], page=pg["name"])
        files.append((root + pg["file"], html.encode("utf-8")))
    return fixed_zip(files)


def apk_bundle(release):
    note = "Placeholder package %s served by the local stand-in server; not an installable APK.\n"
    return fixed_zip([("README.txt", (note % release["r_version"]).encode())])


# ---------------------------------------------------------------- in-memory state
class Store:
    def __init__(self, seed, resend):
        self.resend = resend
        self.companies = {c["companyId"]: dict(c) for c in seed["companies"]}
        self.accounts = {a["uid"]: copy.deepcopy(a) for a in seed["accounts"]}
        self.audits = {r["authId"]: dict(r) for r in seed.get("auditRecords", [])}
        self.privacy = seed.get("privacy", [])
        self.plugins = seed.get("plugins", [])
        self.push_apps = {a["appid"]: a["appKey"] for a in seed.get("pushApps", [])}
        self.upgrades = seed.get("upgrade", [])
        self.upgrade_checks = 0
        self.offline = {r["e_id"]: dict(r) for r in seed.get("offlineLogRequests", [])}
        self.push_queue = {}
        for m in seed.get("pushMessages", []):
            self.queue_push(m["uid"], m.get("type", ""), m.get("title", ""), m.get("content", ""), m.get("sound"))
        self.codes, self.last_code = {}, {}      # (purpose, to) -> record; to -> (code, purpose)
        self.captchas = {}                       # token -> {text, expires}
        self.sessions, self.pass_sessions = {}, {}  # fsUss -> session; USS -> uid
        self.reg_tokens, self.change_tokens, self.pass_tokens, self.cas_tickets = {}, {}, {}, {}
        self.pending_choice = {}                 # (channel, identifier) -> {uid, companyIds, expires}
        self.grants = {}                         # (companyId, channel, identifier) -> uid (may audit)
        self.devices, self.user_binds, self.files = {}, {}, {}
        self.log_batches = []                    # uatu2 collector: {header, lines} per upload
        self.host_lists, self.hosts_down = {}, set()  # FXHost: published lists (key -> items); paths down
        self.lock = threading.RLock()

    # ---- lookups
    def account_by(self, field, value):
        value = (value or "").strip().lower()
        return next((a for a in self.accounts.values() if value and (a.get(field) or "").lower() == value), None)

    def company_by_short(self, name):
        name = (name or "").strip().lower()
        return next((c for c in self.companies.values()
                     if name and name in (c["shortName"].lower(), c["companyName"].lower())), None)

    def member(self, acc, cid):
        return next((m for m in acc["companies"] if m["companyId"] == cid), None)

    def company_item(self, cid, channel):
        return {"companyId": str(cid), "companyName": self.companies[cid]["companyName"], "authChannel": channel}

    def latest_audit(self, uid, cid):
        recs = [r for r in self.audits.values() if r.get("uid") == uid and r["companyId"] == cid]
        return recs[-1] if recs else None

    # ---- codes, captchas, tokens
    def send_code(self, purpose, to):
        now, key = time.time(), (purpose, to.lower())
        old = self.codes.get(key)
        if old and now - old["sent"] < self.resend:
            raise ApiError(E_TOO_OFTEN, "验证码发送过于频繁，请%d秒后再试" % (self.resend - int(now - old["sent"])))
        code = "%06d" % secrets.randbelow(10 ** 6)
        self.codes[key] = {"code": code, "sent": now, "expires": now + CODE_TTL, "tries": 0}
        self.last_code[to.lower()] = (code, purpose)
        log("CODE %s %s" % (to, code))
        return self.resend or 60

    def check_code(self, purpose, to, code):
        key = (purpose, (to or "").lower())
        rec = self.codes.get(key)
        if not rec or time.time() > rec["expires"]:
            raise ApiError(E_BAD_CODE, "验证码已失效，请重新获取")
        if (code or "").strip() != rec["code"]:
            rec["tries"] += 1
            if rec["tries"] >= 5:
                del self.codes[key]
            raise ApiError(E_BAD_CODE, "验证码错误")
        del self.codes[key]

    def new_captcha(self):
        token = secrets.token_hex(16)
        text = "".join(secrets.choice("0123456789") for _ in range(4))
        self.captchas[token] = {"text": text, "expires": time.time() + CAPTCHA_TTL}
        return token

    def check_captcha(self, token, text):
        rec = self.captchas.pop(token or "", None)  # one attempt per captcha, as usual
        if not rec or time.time() > rec["expires"]:
            raise ApiError(E_BAD_CAPTCHA, "图形验证码已失效，请刷新后重试")
        if (text or "").strip().lower() != rec["text"].lower():
            raise ApiError(E_BAD_CAPTCHA, "图形验证码错误")

    @staticmethod
    def new_token(table, **value):
        token = secrets.token_hex(16)
        table[token] = dict(value, expires=time.time() + TOKEN_TTL)
        return token

    @staticmethod
    def take_token(table, token, **match):
        rec = table.get(token or "")
        if not rec or time.time() > rec["expires"] or any(rec.get(k) != v for k, v in match.items()):
            return None
        return table.pop(token)

    # ---- login outcomes
    def start_session(self, acc, cid, channel):
        fs, ext = secrets.token_hex(24), secrets.token_hex(24)
        self.sessions[fs] = {"uid": acc["uid"], "companyId": cid, "channel": channel, "ussExtend": ext}
        cookies = ["fsUss=%s; Path=/; HttpOnly" % fs, "ussExtend=%s; Path=/; HttpOnly" % ext]
        return ok({"fsUss": fs, "ussExtend": ext, "isChange": "1", "companyId": cid}, cookies=cookies)

    def audit_flags(self, acc, cid, channel, ident):
        comp = self.companies[cid]
        self.grants[(cid, channel, ident.lower())] = acc["uid"]
        return {"isChange": "1", "companyId": cid, "employeeVerifyFlag": "1",
                "authInfoSubmitted": "1" if self.latest_audit(acc["uid"], cid) else "0",
                "jobNumberVerifyFlag": "1" if comp.get("needJobNumber") and channel != CH_JOBNUM else "0",
                "employeeNameVerifyFlag": "1" if comp.get("needName") else "0"}

    def login_result(self, acc, channel, ident, password_login, cid=None):
        if not acc["companies"]:
            raise ApiError(E_NO_COMPANY, "该账号未加入任何企业")
        if password_login and not acc.get("isChange", True):  # first login: forced password change
            cid = cid or acc["companies"][0]["companyId"]
            token = self.new_token(self.change_tokens, uid=acc["uid"], companyId=cid)
            return ok({"isChange": "0", "changeToken": token, "companyId": cid})
        if len(acc["companies"]) > 1:
            ids = [m["companyId"] for m in acc["companies"]]
            self.pending_choice[(channel, ident.lower())] = {"uid": acc["uid"], "companyIds": ids,
                                                              "expires": time.time() + TOKEN_TTL}
            return ok({"isChange": "1", "companyList": [self.company_item(i, channel) for i in ids]})
        m = acc["companies"][0]
        if m.get("needsAudit"):
            return ok(self.audit_flags(acc, m["companyId"], channel, ident))
        return self.start_session(acc, m["companyId"], channel)

    def audit_block(self, acc, cid):
        rec = self.latest_audit(acc["uid"], cid)
        if rec and rec["authStatus"] == "2":
            return ApiError(E_IN_AUDIT, "认证未通过：%s" % (rec.get("refuseMsg") or ""))
        if rec:
            return ApiError(E_IN_AUDIT, "认证信息审核中，请耐心等待")
        return ApiError(E_IN_AUDIT, "该企业需要先完成员工认证")

    def session(self, req):
        s = self.sessions.get(req.cookies.get("fsUss", ""))
        if not s or s["uid"] not in self.accounts:
            raise ApiError(E_NOT_LOGGED_IN, "登录已失效，请重新登录")
        return s

    def pass_login(self, acc):
        uss, ptoken, stoken = secrets.token_hex(20), secrets.token_hex(20), secrets.token_hex(20)
        self.pass_sessions[uss] = acc["uid"]
        vtoken = self.new_token(self.pass_tokens, phone=acc.get("phone"))
        data = {"uid": acc["uid"], "phone": acc.get("phone") or "", "uname": acc.get("name") or acc.get("phone") or "",
                "token": vtoken, "SFFOOD_STOKEN": stoken}
        return ok(data, cookies=["USS=%s; Path=/; HttpOnly" % uss, "PTOKEN=%s; Path=/; HttpOnly" % ptoken])

    def pass_session(self, req):
        uid = self.pass_sessions.get(req.cookies.get("USS", ""))
        if not uid or uid not in self.accounts:
            raise ApiError(E_NOT_LOGGED_IN, "登录已失效，请重新登录")
        return self.accounts[uid]

    def new_account(self, **fields):
        uid = str(max([int(u) for u in self.accounts if u.isdigit()] + [100000]) + 1)
        acc = dict(uid=uid, name="", phone="", email="", password=None, isChange=True, companies=[])
        acc.update(fields)
        self.accounts[uid] = acc
        return acc

    def queue_push(self, uid, kind, title, content, sound=None):
        mid = secrets.token_hex(8)
        self.push_queue.setdefault(uid, []).append(
            {"type": kind, "msg": {"title": title, "content": content, "sound": sound}, "mid": mid})
        return mid


# ---------------------------------------------------------------- request context
class Req:
    def __init__(self, method, path, params, cookies, base, body, files):
        self.method, self.path, self.p, self.cookies = method, path, params, cookies
        self.base, self.body, self.files = base, body, files

    def s(self, key):
        v = self.p.get(key)
        if v is None:
            return ""
        if isinstance(v, bool):
            return "true" if v else "false"
        if isinstance(v, (dict, list)):
            return json.dumps(v)
        return str(v).strip()

    def need(self, *keys):
        missing = [k for k in keys if not self.s(k)]
        if missing:
            raise ApiError(E_BAD_PARAM, "缺少参数：%s" % ",".join(missing))
        return [self.s(k) for k in keys]

    def int(self, key):
        try:
            return int(self.s(key))
        except ValueError:
            raise ApiError(E_BAD_PARAM, "参数%s不正确" % key)


def check_phone(phone):
    if not PHONE_RE.match(phone):
        raise ApiError(E_BAD_PARAM, "请输入正确的手机号")


def check_email(email):
    if not EMAIL_RE.match(email):
        raise ApiError(E_BAD_PARAM, "请输入正确的邮箱")


# ---------------------------------------------------------------- app endpoints (fsweb)
def h_send_sms(st, req):  # J3
    phone = req.s("phone")
    check_phone(phone)
    if not st.account_by("phone", phone):
        token = st.new_token(st.reg_tokens, channel=CH_MOBILE, to=phone.lower())
        raise ApiError(E_UNREGISTERED, "未查到该手机号认证信息", {"selfRegistrationToken": token})
    return ok({"count": st.send_code("login", phone)})


def h_sms_login(st, req):
    phone, code = req.need("phone", "code")
    st.check_code("login", phone, code)
    acc = st.account_by("phone", phone)
    if not acc:
        raise ApiError(E_BAD_ACCOUNT, "账号不存在")
    resp = st.login_result(acc, CH_MOBILE, phone, False)
    body = json.loads(resp.body)
    data = body["data"]
    if not data.get("fsUss") and not data.get("companyList"):
        # The SMS page only reads fsUss/companyList, so the company that still needs an audit is
        # offered as the choice; choosing it then answers with the audit state.
        cid = data["companyId"]
        st.pending_choice[(CH_MOBILE, phone.lower())] = {"uid": acc["uid"], "companyIds": [cid],
                                                         "expires": time.time() + TOKEN_TTL}
        data["companyList"] = [st.company_item(cid, CH_MOBILE)]
        resp.body = to_json(body)
    return resp


def h_captcha(st, req):  # J4/J7
    token = st.new_captcha()
    return ok({"token": token, "url": "%s/fsweb/userapp/user/verifyCodeImage?token=%s" % (req.base, token)})


def captcha_image(st, req):
    rec = st.captchas.get(req.s("token"))
    if not rec:
        return Resp(b"captcha not found\n", "text/plain", 404)
    return Resp(captcha_png(rec["text"]), "image/png", headers=[("Cache-Control", "no-store")])


def h_number_login(st, req):
    short, job, pwd, code, token = req.need("companyShortName", "jobNumber", "password", "code", "token")
    st.check_captcha(token, code)
    comp = st.company_by_short(short)
    if not comp:
        raise ApiError(E_NO_COMPANY, "企业简称不存在")
    cid = comp["companyId"]
    acc = next((a for a in st.accounts.values()
                if any(m["companyId"] == cid and m.get("jobNumber", "").lower() == job.lower() for m in a["companies"])), None)
    if not acc or not pwd_matches(acc.get("password"), pwd):
        raise ApiError(E_BAD_ACCOUNT, "账号或密码错误")
    return st.login_result(acc, CH_JOBNUM, job, True, cid)


def h_email_auth_code(st, req):  # J6 (login code)
    email = req.s("email")
    check_email(email)
    if not st.account_by("email", email):
        token = st.new_token(st.reg_tokens, channel=CH_EMAIL, to=email.lower())
        raise ApiError(E_UNREGISTERED, "未查到该邮箱认证信息", {"selfRegistrationToken": token})
    return ok({"count": st.send_code("login", email)})


def h_email_login(st, req):  # J6 type "0", J7 type "2"
    email, kind = req.need("email", "type")
    if kind == "0":
        st.check_code("login", email, req.s("emailCode"))
        acc = st.account_by("email", email)
        if not acc:
            raise ApiError(E_BAD_ACCOUNT, "账号不存在")
        return st.login_result(acc, CH_EMAIL, email, False)
    if kind == "2":
        pwd, captcha, token = req.need("password", "captcha", "token")
        st.check_captcha(token, captcha)
        acc = st.account_by("email", email)
        if not acc or not pwd_matches(acc.get("password"), pwd):
            raise ApiError(E_BAD_ACCOUNT, "邮箱或密码错误")
        return st.login_result(acc, CH_EMAIL, email, True)
    raise ApiError(E_BAD_PARAM, "不支持的登录方式")


def choose_company(channel, ident_key):  # J8
    def handler(st, req):
        ident = req.s(ident_key)
        if req.s("auditType") and req.s("auditType") != channel:
            raise ApiError(E_BAD_PARAM, "认证方式不匹配")
        pend = st.pending_choice.get((channel, ident.lower()))
        if not ident or not pend or time.time() > pend["expires"]:
            raise ApiError(E_NOT_LOGGED_IN, "登录信息已失效，请重新登录")
        cid = req.int("companyId")
        acc = st.accounts.get(pend["uid"])
        m = acc and st.member(acc, cid)
        if cid not in pend["companyIds"] or not m:
            raise ApiError(E_NO_COMPANY, "无权进入该企业")
        if m.get("needsAudit"):
            raise st.audit_block(acc, cid)
        del st.pending_choice[(channel, ident.lower())]
        return st.start_session(acc, cid, channel)
    return handler


def self_registration(channel, ident_key):  # J9
    def handler(st, req):
        short, token = req.need("companyShortName", "selfRegistrationToken")
        ident = req.s(ident_key).lower()
        if req.s("auditType") and req.s("auditType") != channel:
            raise ApiError(E_BAD_PARAM, "认证方式不匹配")
        comp = st.company_by_short(short)
        if not comp:
            raise ApiError(E_NO_COMPANY, "未找到该企业，请核对企业简称")
        if not comp.get("allowSelfRegistration"):
            raise ApiError(E_NO_SELF_REG, "该企业未开放自助认证，请联系企业管理员")
        if not ident or not st.take_token(st.reg_tokens, token, channel=channel, to=ident):
            raise ApiError(E_BAD_TOKEN, "认证凭证已失效，请重新获取验证码")
        field = "phone" if channel == CH_MOBILE else "email"
        acc = st.account_by(field, ident) or st.new_account(**{field: req.s(ident_key)})
        cid = comp["companyId"]
        if not st.member(acc, cid):
            acc["companies"].append({"companyId": cid, "jobNumber": "", "needsAudit": True})
        m = st.member(acc, cid)
        data = st.audit_flags(acc, cid, channel, req.s(ident_key))
        if not m.get("needsAudit"):
            data.update(employeeVerifyFlag="0", authInfoSubmitted="0")
        data.pop("isChange")
        return ok(data)
    return handler


IDENT_BY_CHANNEL = {CH_MOBILE: "employeePhone", CH_EMAIL: "employeeEmail", CH_JOBNUM: "jobNumber"}


def audit_json(r):
    keys = ("authId", "companyId", "employeeEmail", "employeeName", "jobNumber", "employeePhone",
            "authChannel", "authStatus", "refuseMsg")
    return {k: r.get(k) for k in keys}


def h_create_auth_info(st, req):  # J10
    cid, channel = req.int("companyId"), req.s("authChannel")
    if channel not in IDENT_BY_CHANNEL:
        raise ApiError(E_BAD_PARAM, "认证方式不正确")
    ident = req.s(IDENT_BY_CHANNEL[channel])
    uid = st.grants.get((cid, channel, ident.lower()))
    if not ident or not uid:
        raise ApiError(E_NOT_LOGGED_IN, "认证信息已失效，请重新登录")
    comp = st.companies[cid]
    if comp.get("needName") and not req.s("employeeName"):
        raise ApiError(E_BAD_PARAM, "请输入姓名")
    if comp.get("needJobNumber") and not req.s("jobNumber"):
        raise ApiError(E_BAD_PARAM, "请输入员工编号")
    last = st.latest_audit(uid, cid)
    if last and last["authStatus"] == "0":
        raise ApiError(E_AUDIT_PENDING, "认证信息已提交，请耐心等待审核")
    if last and last["authStatus"] == "1":
        raise ApiError(E_BAD_PARAM, "认证已通过，请重新登录")
    auth_id = "A%04d" % (len(st.audits) + 1)
    st.audits[auth_id] = {"authId": auth_id, "uid": uid, "companyId": cid, "authChannel": channel,
                          "employeePhone": req.s("employeePhone"), "employeeEmail": req.s("employeeEmail"),
                          "employeeName": req.s("employeeName"), "jobNumber": req.s("jobNumber"),
                          "authStatus": "0", "refuseMsg": ""}
    log("AUDIT %s created uid=%s company=%s" % (auth_id, uid, cid))
    return ok(True)


def h_get_auth_info(st, req):  # J11
    cid = req.int("companyId")
    uid = next((st.grants.get((cid, ch, req.s(k).lower())) for ch, k in IDENT_BY_CHANNEL.items()
                if req.s(k) and st.grants.get((cid, ch, req.s(k).lower()))), None)
    if not uid:
        raise ApiError(E_NOT_LOGGED_IN, "认证信息已失效，请重新登录")
    rec = st.latest_audit(uid, cid)
    if not rec:
        raise ApiError(E_NO_AUDIT, "未找到认证信息")
    return ok(audit_json(rec))


def h_update_auth_info(st, req):  # J12
    rec = st.audits.get(req.s("appAuthId"))
    if not rec:
        raise ApiError(E_NO_AUDIT, "未找到认证信息")
    if req.int("companyId") != rec["companyId"]:
        raise ApiError(E_BAD_PARAM, "企业信息不匹配")
    if not any(uid == rec["uid"] and key[0] == rec["companyId"] for key, uid in st.grants.items()):
        raise ApiError(E_NOT_LOGGED_IN, "认证信息已失效，请重新登录")
    if rec["authStatus"] == "1":
        raise ApiError(E_BAD_PARAM, "认证已通过，无需修改")
    email = req.s("employeeEmail")
    if email and email.lower() != (rec.get("employeeEmail") or "").lower():
        check_email(email)
        st.check_code("audit", email, req.s("emailCode"))
    for k in ("employeeEmail", "employeeName", "employeePhone", "jobNumber"):
        if req.s(k):
            rec[k] = req.s(k)
    rec.update(authStatus="0", refuseMsg="")
    for ch, k in IDENT_BY_CHANNEL.items():  # the edited identifiers may look the record up later
        if rec.get(k):
            st.grants[(rec["companyId"], ch, rec[k].lower())] = rec["uid"]
    log("AUDIT %s updated" % rec["authId"])
    return ok(True)


def h_email_audit_code(st, req):  # J12 (code for a changed e-mail)
    email = req.s("email")
    check_email(email)
    return ok({"count": st.send_code("audit", email)})


def h_change_password(st, req):  # J13
    cid, job, old, new, token = req.need("companyId", "jobNumber", "oldPwd", "newPwd", "changeToken")
    rec = st.change_tokens.get(token)
    if not rec or time.time() > rec["expires"]:
        raise ApiError(E_BAD_TOKEN, "修改密码凭证已失效，请重新登录")
    acc = st.accounts[rec["uid"]]
    m = st.member(acc, rec["companyId"])
    if cid != str(rec["companyId"]) or job.lower() not in ((m or {}).get("jobNumber", "").lower(), (acc.get("email") or "").lower()):
        raise ApiError(E_BAD_PARAM, "账号信息不匹配")
    if not pwd_matches(acc.get("password"), old):
        raise ApiError(E_BAD_ACCOUNT, "原密码错误")
    new_plain = decode_pwd(new)
    if not pwd_rule_ok(new_plain, acc.get("password")):
        raise ApiError(E_PWD_RULE, PWD_RULE)
    acc.update(password=new_plain, isChange=True)
    del st.change_tokens[token]
    return ok(None)


def h_logout(st, req):  # J15
    fs = req.cookies.get("fsUss") or ""
    pair = req.p.get("pair")
    if not fs and isinstance(pair, dict) and pair.get("first") == "fsUss":
        fs = str(pair.get("second") or "")
    st.sessions.pop(fs, None)
    return ok(None, cookies=["fsUss=; Path=/; Max-Age=0", "ussExtend=; Path=/; Max-Age=0"])


def h_get_user(st, req):
    return ok({"uid": st.session(req)["uid"]})


def h_company_list(st, req):  # J19
    s = st.session(req)
    acc = st.accounts[s["uid"]]
    return ok({"companyList": [st.company_item(m["companyId"], s["channel"]) for m in acc["companies"]]})


def h_switch_company(st, req):
    s = st.session(req)
    acc, cid = st.accounts[s["uid"]], req.int("companyId")
    m = st.member(acc, cid)
    if not m:
        raise ApiError(E_NO_COMPANY, "无权切换到该企业")
    if m.get("needsAudit"):
        raise st.audit_block(acc, cid)
    st.sessions.pop(req.cookies.get("fsUss"), None)
    return st.start_session(acc, cid, req.s("authChannel") or s["channel"])


def h_privacy(st, req):  # J16: PrivacyCheckTask parses a bare List<PrivacyModel>, not an envelope
    return raw_json(st.privacy)


def h_manager_info(st, req):
    comp = st.company_by_short(req.need("companyShortName")[0])
    if not comp:
        raise ApiError(E_NO_COMPANY, "企业简称不存在")
    return ok({"adminName": comp.get("adminName"), "contact": comp.get("contact")})


def h_push_msg(st, req):  # J21
    s = st.session(req)
    return ok({"list": st.push_queue.pop(s["uid"], [])})


# ---------------------------------------------------------------- pass-core SDK (form POST)
def h_pass_captcha_pair(st, req):
    return ok({"token": st.new_captcha(), "url": req.base + "/sfpass/openservice/captchaimage"})


def h_pass_sms(st, req):
    phone = req.s("phone")
    if not phone and req.s("token"):
        rec = st.pass_tokens.get(req.s("token"))
        phone = rec and time.time() < rec["expires"] and rec.get("phone") or ""
        if not phone:
            raise ApiError(E_BAD_TOKEN, "凭证已失效")
    check_phone(phone)
    return ok({"count": str(st.send_code("pass", phone))})


def h_pass_validate(st, req):
    vcode = req.need("vcode")[0]
    phone = req.s("phone")
    if not phone:  # token form: validate and log in
        rec = st.take_token(st.pass_tokens, req.s("token"))
        phone = rec and rec.get("phone")
        if not phone:
            raise ApiError(E_BAD_TOKEN, "凭证已失效")
        st.check_code("pass", phone, vcode)
        acc = st.account_by("phone", phone)
        if acc:
            return st.pass_login(acc)
    else:
        st.check_code("pass", phone, vcode)
    return ok({"token": st.new_token(st.pass_tokens, phone=phone)})


def h_pass_login(st, req):
    uname = req.need("uname")[0]
    acc = st.account_by("phone", uname) or st.account_by("email", uname) or st.accounts.get(uname)
    if req.s("vcode"):
        st.check_code("pass", uname, req.s("vcode"))
        if not acc:
            raise ApiError(E_BAD_ACCOUNT, "账号不存在")
        return st.pass_login(acc)
    upass, captcha, token = req.need("upass", "captcha", "token")
    st.check_captcha(token, captcha)
    if not acc or not pwd_matches(acc.get("password"), upass):
        raise ApiError(E_BAD_ACCOUNT, "账号或密码错误")
    return st.pass_login(acc)


def h_pass_reglogin(st, req):
    phone, vcode = req.need("phone", "vcode")
    check_phone(phone)
    st.check_code("pass", phone, vcode)
    return st.pass_login(st.account_by("phone", phone) or st.new_account(phone=phone))


def h_pass_logout(st, req):
    st.pass_sessions.pop(req.cookies.get("USS", ""), None)
    return ok(None, cookies=["USS=; Path=/; Max-Age=0", "PTOKEN=; Path=/; Max-Age=0"])


def h_pass_ssn(st, req):
    acc = st.pass_session(req)
    return ok({"uname": acc.get("name") or acc.get("phone"), "phone": acc.get("phone")})


def h_pass_modify_pwd(st, req):
    acc = st.pass_session(req)
    new, old = req.need("new_pass", "old_pass")
    if not pwd_matches(acc.get("password"), old):
        raise ApiError(E_BAD_ACCOUNT, "原密码错误")
    if not pwd_rule_ok(decode_pwd(new), acc.get("password")):
        raise ApiError(E_PWD_RULE, PWD_RULE)
    acc.update(password=decode_pwd(new), isChange=True)
    return ok(None)


def h_pass_set_pwd(st, req, field="upass"):
    pwd, token = req.need(field, "token")
    rec = st.take_token(st.pass_tokens, token)
    acc = rec and st.account_by("phone", rec.get("phone"))
    if not acc:
        raise ApiError(E_BAD_TOKEN, "凭证已失效")
    if not pwd_rule_ok(decode_pwd(pwd), None):
        raise ApiError(E_PWD_RULE, PWD_RULE)
    acc.update(password=decode_pwd(pwd), isChange=True)
    return st.pass_login(acc) if req.s("action") == "login" else ok(None)


def h_pass_modify_phone(st, req):
    acc = st.pass_session(req)
    phone, vcode, token = req.need("phone", "vcode", "token")
    if not st.take_token(st.pass_tokens, token, phone=acc.get("phone")):
        raise ApiError(E_BAD_TOKEN, "凭证已失效")
    check_phone(phone)
    if st.account_by("phone", phone):
        raise ApiError(E_BAD_PARAM, "该手机号已被使用")
    st.check_code("pass", phone, vcode)
    acc["phone"] = phone
    return ok(None)


def h_pass_cas(st, req):
    ticket = req.need("ticket", "service")[0]
    uid = st.cas_tickets.pop(ticket, None)
    if not uid:
        raise ApiError(E_BAD_TOKEN, "ticket无效")
    return st.pass_login(st.accounts[uid])


# ---------------------------------------------------------------- web plugins, upgrade, push, logs
def plugin_entry(p, base):
    url = "%s/fox/plugins/%s-%s.zip" % (base, quote(p["plugin_id"]), quote(p["plugin_version"]))
    return {"plugin_id": p["plugin_id"], "plugin_url": url, "plugin_md5": hashlib.md5(plugin_zip(p)).hexdigest(),
            "plugin_version": p["plugin_version"], "plugin_content": p.get("plugin_content", ""),
            "notice_type": p.get("notice_type", 0)}


def h_plugin_list(st, req):
    req.need("project_name")
    try:
        json.loads(req.s("cur_plugins") or "[]")
    except ValueError:
        raise ApiError(E_BAD_PARAM, "cur_plugins格式不正确")
    return ok({"plugins": [plugin_entry(p, req.base) for p in st.plugins]})


def plugin_file(st, req, name):
    for p in st.plugins:
        if name == "%s-%s.zip" % (p["plugin_id"], p["plugin_version"]):
            return Resp(plugin_zip(p), "application/zip")
    return Resp(b"no such plugin\n", "text/plain", 404)


def version_key(v):
    return tuple(int(x) if x.isdigit() else 0 for x in str(v).split("."))


def h_upgrade(st, req):
    # Answers the newest release for the project (the client compares it with its own version); it is
    # forced when any release newer than the caller's version is. Path chosen here: the app's
    # NetworkConfig.upgradePath() names it.
    project, current = req.need("project_type", "current_version")
    rels = [u for u in st.upgrades if u["project"] in ("*", project)]
    info = None
    if rels:
        rel = max(rels, key=lambda u: version_key(u["r_version"]))
        newer = [u for u in rels if version_key(u["r_version"]) > version_key(current)]
        info = {k: rel[k] for k in ("r_title", "r_content", "r_version")}
        info.update(r_force="1" if any(u["r_force"] == "1" for u in newer) else "0",
                    r_url="%s/fox/download/%s" % (req.base, rel["file"]), r_size=str(len(apk_bundle(rel))))
    st.upgrade_checks += 1
    return ok({"update_info": info}, st=int(time.time() * 1000))


def download_file(st, req, name):
    rel = next((u for u in st.upgrades if u["file"] == name and u.get("available", True)), None)
    if not rel:
        return Resp(b"not found\n", "text/plain", 404)
    return Resp(apk_bundle(rel), "application/vnd.android.package-archive")


def h_device_bind(st, req):
    appid, cuid, devtype, status, sdk, token, sign = req.need("appid", "cuid", "devicetype", "status", "sdk", "token", "sign")
    key = st.push_apps.get(appid)
    expect = key and hashlib.md5(("appid=%s#cuid=%s#devicetype=%s#sdk=%s#status=%s#token=%s#k=%s"
                                  % (appid, cuid, devtype, sdk, status, token, key)).encode()).hexdigest()
    if not expect or sign.lower() != expect:
        raise ApiError(E_BAD_SIGN, "签名错误")
    st.devices[cuid] = {"appid": appid, "sdk": sdk, "token": token}
    return ok(None, st=str(int(time.time() * 1000)))


def h_user_bind(st, req):
    cuid, uid, appid = req.need("cuid", "uid", "appid")
    if appid not in st.push_apps:
        raise ApiError(E_BAD_PARAM, "appid不存在")
    st.user_binds[cuid] = uid
    return ok(None, st=str(int(time.time() * 1000)))


def h_user_unbind(st, req):
    cuid, uid, appid = req.need("cuid", "uid", "appid")
    if st.user_binds.get(cuid) == uid:
        del st.user_binds[cuid]
    return ok(None, st=str(int(time.time() * 1000)))


def h_offline_check(st, req):
    pname, device = req.need("p_name", "device_id")
    r = next((r for r in st.offline.values() if r["status"] == "open" and r["p_name"] in ("*", pname)
              and r["device_id"] in ("*", device)), None)
    if not r:
        return ok({"need_upload": "0"})
    return ok({"need_upload": "1", "upload_detail": {k: r[k] for k in ("e_id", "e_tip_type", "e_dates")}})


def h_offline_upload(st, req):
    eid, url = req.need("e_id", "file_url")
    r = st.offline.get(eid)
    if not r or r["status"] != "open":
        raise ApiError(E_BAD_PARAM, "日志任务不存在或已完成")
    r.update(status="uploaded", file_url=url, device=req.s("device_id"))
    return ok(None)


def h_offline_edit(st, req):
    eid, result = req.need("e_id", "result")
    if eid not in st.offline or result not in ("2", "3", "4"):
        raise ApiError(E_BAD_PARAM, "参数不正确")
    st.offline[eid]["result"] = result
    if result in ("3", "4"):
        st.offline[eid]["status"] = "closed"
    return ok(None)


def h_upload_file(st, req):
    if not req.files:
        raise ApiError(E_BAD_PARAM, "缺少文件")
    name, data = next(iter(req.files.values()))
    fid = secrets.token_hex(8) + "-" + re.sub(r"[^\w.-]", "_", name or "file")
    st.files[fid] = data
    return ok({"url": "%s/fox/files/%s" % (req.base, fid)})


def h_upload_image(st, req):  # the web page's uploadImage: multipart, the file part, for a signed-in user
    st.session(req)
    if not req.files:
        raise ApiError(E_BAD_PARAM, "缺少图片")
    name, data = next(iter(req.files.values()))
    if not (data.startswith(b"\xff\xd8\xff") or data.startswith(b"\x89PNG\r\n\x1a\n")):
        raise ApiError(E_BAD_PARAM, "只能上传JPEG或PNG图片")
    fid = secrets.token_hex(8) + "-" + re.sub(r"[^\w.-]", "_", name or "image.jpg")
    st.files[fid] = data
    return ok({"url": "%s/fox/files/%s" % (req.base, fid)})


def stored_file(st, req, fid):
    data = st.files.get(fid)
    return Resp(data, "application/octet-stream") if data is not None else Resp(b"not found\n", "text/plain", 404)


def h_log_reap(st, req):  # uatu2 MotherResultModel {status, message}; keeps "<header>####<log>|<log>..."
    header, sep, logs = (req.body or b"").decode("utf-8", "replace").partition("####")
    if not sep or not logs:
        return raw_json({"status": 1, "message": "empty body" if not req.body else "no log lines"})
    st.log_batches.append({"header": header, "lines": logs.split("|")})
    return raw_json({"status": 0, "message": "ok"})


def h_host_config(st, req):  # FXHost: the host list points back at this server unless one was published
    if req.path in st.hosts_down:
        return Resp(to_json(envelope(E_SERVER, "unavailable")), status=503)
    item = [{"host": req.base, "use": True}]
    keys = ("user_hosts", "merchant_hosts", "dispatcher_hosts", "operator_hosts", "pos_hosts", "tv_hosts",
            "buffet_hosts", "default")
    return raw_json({k: st.host_lists.get(k, item) for k in keys})


def d_hosts(st, req):  # the operator publishes a host list (key, list=[{host,use}]) or takes a list path down
    if req.s("key"):
        try:
            items = json.loads(req.s("list") or "[]")
            st.host_lists[req.s("key")] = [{"host": str(i["host"]), "use": bool(i["use"])} for i in items]
        except (ValueError, KeyError, TypeError):
            raise ApiError(E_BAD_PARAM, "list must be [{host, use}]")
    if req.s("down"):
        st.hosts_down.add(req.s("down"))
    return ok({"lists": st.host_lists, "down": sorted(st.hosts_down)})


# ---------------------------------------------------------------- debug endpoints (for tests)
def d_codes(st, req):
    rec = st.last_code.get(req.need("to")[0].lower())
    if not rec:
        raise ApiError(E_NOT_FOUND, "no code sent to this address")
    return ok({"to": req.s("to"), "code": rec[0], "purpose": rec[1]})


def d_captcha(st, req):
    rec = st.captchas.get(req.need("token")[0])
    if not rec:
        raise ApiError(E_NOT_FOUND, "no such captcha")
    return ok({"token": req.s("token"), "text": rec["text"]})


def d_audit(st, req):
    """GET lists records (optionally ?uid=); with authId and status=1|2 it plays the admin."""
    if not req.s("authId"):
        return ok([dict(audit_json(r), uid=r.get("uid")) for r in st.audits.values()
                   if not req.s("uid") or r.get("uid") == req.s("uid")])
    rec = st.audits.get(req.s("authId"))
    if not rec:
        raise ApiError(E_NOT_FOUND, "no such audit record")
    status = req.s("status")
    if status:
        if status not in ("0", "1", "2"):
            raise ApiError(E_BAD_PARAM, "status must be 0, 1 or 2")
        rec.update(authStatus=status, refuseMsg=req.s("refuseMsg") if status == "2" else "")
        acc = st.accounts.get(rec.get("uid"))
        m = acc and st.member(acc, rec["companyId"])
        if m and status == "1":
            m["needsAudit"] = False
            m["jobNumber"] = m.get("jobNumber") or rec.get("jobNumber") or ""
            acc["name"] = acc.get("name") or rec.get("employeeName") or ""
        log("AUDIT %s status=%s" % (rec["authId"], status))
    return ok(dict(audit_json(rec), uid=rec.get("uid")))


def d_push(st, req):
    uid = req.s("uid") or (st.account_by("phone", req.s("phone")) or {}).get("uid")
    if uid not in st.accounts:
        raise ApiError(E_NOT_FOUND, "no such account")
    return ok({"mid": st.queue_push(uid, req.s("type"), req.s("title"), req.s("content"), req.s("sound") or None)})


def d_logs(st, req):
    """The log batches the collector kept, and all their lines in order."""
    return ok({"batches": st.log_batches, "lines": [l for b in st.log_batches for l in b["lines"]]})


def d_offline(st, req):
    """With device_id it asks that device for its offline logs (e_tip_type 0|1|2, e_dates yyyy-MM-dd,...);
    without, it lists the requests with their results."""
    if not req.s("device_id"):
        return ok(list(st.offline.values()))
    tip = req.s("e_tip_type") or "2"
    if tip not in ("0", "1", "2"):
        raise ApiError(E_BAD_PARAM, "e_tip_type must be 0, 1 or 2")
    eid = "E%04d" % (len(st.offline) + 1)
    st.offline[eid] = {"e_id": eid, "p_name": req.s("p_name") or "*", "device_id": req.s("device_id"),
                       "e_tip_type": tip, "e_dates": req.s("e_dates") or time.strftime("%Y-%m-%d"),
                       "status": "open"}
    return ok(st.offline[eid])


def d_privacy(st, req):  # the operator publishes a new agreement version (newest first)
    version, text = req.need("version", "text")
    st.privacy.insert(0, {"version": version, "privacyAgreement": text})
    return ok({"version": version})


def d_upgrade(st, req):
    # The operator publishes (or replaces) a release, withdraws one, or uploads its package later
    # (available=0: listed, but its package is not on the download server yet). Answers the checks so far.
    version = req.s("version")
    if version:
        st.upgrades = [u for u in st.upgrades if u["r_version"] != version]
        if req.s("withdraw") != "1":
            st.upgrades.append({"project": req.s("project") or "*", "r_version": version,
                                "r_title": req.s("title") or "发现新版本", "r_content": req.s("content"),
                                "r_force": "1" if req.s("force") == "1" else "0",
                                "file": "sffood-user-%s.apk" % version, "available": req.s("available") != "0"})
    return ok({"checks": st.upgrade_checks, "releases": [u["r_version"] for u in st.upgrades]})


def d_cas_ticket(st, req):
    acc = st.account_by("phone", req.need("phone")[0])
    if not acc:
        raise ApiError(E_NOT_FOUND, "no such account")
    ticket = "ST-" + secrets.token_hex(12)
    st.cas_tickets[ticket] = acc["uid"]
    return ok({"ticket": ticket})


# ---------------------------------------------------------------- scanner licence server
def h_scanner_activate(st, req):
    """Stand-in for the SDScanner licence server (activate.example/doAct): it holds no licences to
    issue, so every activation is refused, in the reply shape HttpUtils.activate parses."""
    log("ACTIVATE refused " + (req.s("device_info") or ""))
    return raw_json({"Code": 403, "Message": "activation refused", "Encrypted": False,
                     "Data": {"Code": 403, "Msg": "no licence for this device", "IsSuccess": False}})


# ---------------------------------------------------------------- routing table
U = "/fsweb/userapp/user"
ROUTES = {
    U + "/new/sendVerifyCode": h_send_sms,
    U + "/middle/phone/login": h_sms_login,
    U + "/getVerifyCode": h_captcha,
    U + "/verifyCodeImage": captcha_image,
    U + "/middle/number/login": h_number_login,
    U + "/email/authCode": h_email_auth_code,
    U + "/middle/email/login": h_email_login,
    U + "/middle/phone/changeAuthCompany": choose_company(CH_MOBILE, "phone"),
    U + "/middle/email/changeAuthCompany": choose_company(CH_EMAIL, "email"),
    U + "/middle/number/changeAuthCompany": choose_company(CH_JOBNUM, "jobNumber"),
    U + "/phone/selfRegistration": self_registration(CH_MOBILE, "phone"),
    U + "/email/selfRegistration": self_registration(CH_EMAIL, "email"),
    "/fsweb/fs/fsh5web/shopping/web/user/createAuthInfo": h_create_auth_info,
    "/fsweb/fs/fsh5web/shopping/web/user/getAuthInfo": h_get_auth_info,
    U + "/number/updateAuthInfo": h_update_auth_info,
    U + "/email/emailAuthCode": h_email_audit_code,
    U + "/changePassword": h_change_password,
    U + "/logout": h_logout,
    "/api/mall/user/getUser": h_get_user,
    U + "/changeCompanyList": h_company_list,
    U + "/middle/changeAuthCompany": h_switch_company,
    "/fsweb/userAppPrivacyAgreement": h_privacy,
    "/fsweb/userapp/common/getManagerInfo": h_manager_info,
    U + "/getPushMsg": h_push_msg,
    # pass-core SDK
    "/sfpass/openservice/captchapair": h_pass_captcha_pair,
    "/sfpass/openservice/captchaimage": captcha_image,
    "/api/getsmscode": h_pass_sms,
    "/api/validatesmscode": h_pass_validate,
    "/api/loginv2": h_pass_login,
    "/api/reglogin": h_pass_reglogin,
    "/api/autoreglogin": h_pass_reglogin,
    "/api/logout": h_pass_logout,
    "/api/ssn": h_pass_ssn,
    "/api/modifypassword": h_pass_modify_pwd,
    "/api/setpassword": h_pass_set_pwd,
    "/api/resetpassword": lambda st, req: h_pass_set_pwd(st, req, "password"),
    "/api/modifyphone": h_pass_modify_phone,
    "/sfpass/sfcas/casticketvalidate": h_pass_cas,
    # web plugins, upgrade, push binding, logs, host config
    "/fox/api/apppluginlist": h_plugin_list,
    "/fox/api/appupgrade": h_upgrade,
    "/devicebind": h_device_bind,
    "/userbind": h_user_bind,
    "/userunbind": h_user_unbind,
    "/fox/api/offlineuploadcheck": h_offline_check,
    "/fox/api/offlineupload": h_offline_upload,
    "/fox/api/offlineuploadedit": h_offline_edit,
    "/fox/uploadfile": h_upload_file,
    "/fsweb/userapp/common/uploadImage": h_upload_image,
    "/reaper/log/reap": h_log_reap,
    "/NA/Host/pro_na_host.json": h_host_config,
    "/NA/Host/sit_na_host.json": h_host_config,
    "/pro_na_host.json": h_host_config,
    "/sit_na_host.json": h_host_config,
    "/doAct": h_scanner_activate,
    # debug
    "/__debug/codes": d_codes,
    "/__debug/captcha": d_captcha,
    "/__debug/audit": d_audit,
    "/__debug/push": d_push,
    "/__debug/casticket": d_cas_ticket,
    "/__debug/privacy": d_privacy,
    "/__debug/hosts": d_hosts,
    "/__debug/upgrade": d_upgrade,
    "/__debug/logs": d_logs,
    "/__debug/offline": d_offline,
}
PREFIX_ROUTES = [("/fox/plugins/", plugin_file), ("/fox/download/", download_file), ("/fox/files/", stored_file)]


# ---------------------------------------------------------------- HTTP plumbing
def parse_cookies(headers):
    jar = {}
    for line in headers.get_all("Cookie") or []:
        for part in line.split(";"):
            if "=" in part:
                k, v = part.split("=", 1)
                jar[k.strip()] = v.strip()
    return jar


def parse_body(ctype, body):
    """Query-like dict from a JSON, form or multipart body; files as {field: (filename, bytes)}."""
    params, files = {}, {}
    if not body:
        return params, files
    if "multipart/form-data" in ctype:
        msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if part.get_filename() is not None:
                files[name] = (part.get_filename(), part.get_payload(decode=True) or b"")
            elif name:
                params[name] = (part.get_payload(decode=True) or b"").decode("utf-8", "replace")
        return params, files
    text = body.decode("utf-8", "replace")
    if "json" in ctype or text.lstrip().startswith("{"):
        try:
            value = json.loads(text)
            return (value if isinstance(value, dict) else {}), files
        except ValueError:
            return params, files
    return {k: v[-1] for k, v in parse_qs(text, keep_blank_values=True).items()}, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "sffood-stub/1.0"
    store = None
    verbose = False

    def log_message(self, fmt, *args):
        if self.verbose:
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def handle_any(self):
        url = urlsplit(self.path)
        path = re.sub(r"/{2,}", "/", url.path).rstrip("/") or "/"
        body = self.read_body()
        params = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body_params, files = parse_body(self.headers.get("Content-Type") or "", body)
        params.update(body_params)
        port = self.server.server_address[1]
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % port)
        req = Req(self.command, path, params, parse_cookies(self.headers), base, body, files)
        handler = ROUTES.get(path)
        try:
            with self.store.lock:
                if handler:
                    resp = handler(self.store, req)
                else:
                    prefix = next(((p, h) for p, h in PREFIX_ROUTES if path.startswith(p)), None)
                    if not prefix:
                        raise ApiError(E_NOT_FOUND, "接口不存在: " + path)
                    resp = prefix[1](self.store, req, path[len(prefix[0]):])
        except ApiError as e:
            status = 404 if e.errno == E_NOT_FOUND and not handler else 200
            resp = Resp(to_json(envelope(e.errno, e.msg, e.data)), status=status)
        except Exception as e:  # a bug here should still answer, and be visible
            sys.stderr.write("ERROR %s %s: %r\n" % (self.command, path, e))
            resp = Resp(to_json(envelope(E_SERVER, "服务器内部错误")), status=500)
        self.send_response(resp.status)
        self.send_header("Content-Type", resp.ctype)
        self.send_header("Content-Length", str(len(resp.body)))
        for cookie in resp.cookies:
            self.send_header("Set-Cookie", cookie)
        for k, v in resp.headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(resp.body)

    do_GET = do_POST = do_PUT = do_HEAD = handle_any


def main():
    ap = argparse.ArgumentParser(description="Loopback stand-in for the app's backend.")
    ap.add_argument("--port", type=int, default=0, help="port on 127.0.0.1 (0 = pick a free one)")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"), help="seed data file")
    ap.add_argument("--resend-interval", type=int, default=60,
                    help="seconds before a code may be sent again to the same address (0 = no limit)")
    ap.add_argument("--verbose", action="store_true", help="log each request to stderr")
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.store = Store(json.load(f), args.resend_interval)
    Handler.verbose = args.verbose
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True

    def stop(*_):
        raise SystemExit(0)
    signal.signal(signal.SIGTERM, stop)
    log("LISTENING %d" % server.server_address[1])
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
