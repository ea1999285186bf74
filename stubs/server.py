#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had.

Serves only what ApiInterface declares (GET /get_ip, /get_subscription, /set_subscription,
/get_setting, /get_font, /get_back_font, /get_sticker) and the font and image files those lists
name. Answers come from data/*.json and the tokens paid by set_subscription during this run (kept
in memory; nothing is paid at start). Listens on 127.0.0.1:8765; STUB_PORT overrides the port.
"""
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(os.environ.get("STUB_PORT", "8765"))
LISTS = ("get_font", "get_back_font", "get_sticker")
paid = {}  # token -> sku


def data(name):
    with open(os.path.join(HERE, "data", name + ".json"), encoding="utf-8") as f:
        return json.load(f)


def listed_files():
    files = {d["image"] for name in LISTS for d in data(name)}
    return files | {"fonts/%s/%s" % (d["type_name"], d["font"]) for d in data("get_font")}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        name = url.path.lstrip("/")
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        settings = data("settings")
        if name == "get_ip":
            self.json({"status": self.client_address[0] in settings["allowed_ips"]})
        elif name == "get_subscription":
            plan = settings["plans"].get(paid.get(q.get("token")), {})
            self.json({"status": True, "sub": plan.get(q.get("lang"), plan.get("en", ""))})
        elif name == "set_subscription":
            if q.get("sku") not in settings["plans"] or q.get("token") in (None, "null"):
                self.json({"status": False, "message": "unknown plan or token"})
            else:
                paid[q["token"]] = q["sku"]
                self.json({"status": True, "token": q["token"]})
        elif name == "get_setting":
            self.json({"status": True, "merchend": settings["merchend"]})
        elif name in LISTS:
            base = "http://%s/" % self.headers.get("Host", "127.0.0.1:%d" % PORT)
            self.json([dict(d, image=base + d["image"]) for d in data(name)])
        elif name in listed_files() and os.path.realpath(os.path.join(HERE, name)).startswith(HERE + os.sep):
            with open(os.path.join(HERE, name), "rb") as f:
                self.send(200, "font/ttf" if name.endswith(".ttf") else "image/png", f.read())
        else:
            self.send(404, "text/plain", b"not found")

    def json(self, obj):
        self.send(200, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False).encode())

    def send(self, code, ctype, body):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    print("stub backend on 127.0.0.1:%d" % PORT, flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
