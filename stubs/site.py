#!/usr/bin/env python3
"""Stand-in for the recipe site http://norvivia.com and its JSON API https://apps.norvivia.com,
which can't be reached from here.

It listens on localhost as an HTTP proxy, so the library's fixed URLs stay as they are and the
JDK's proxy settings (http.proxyHost/Port, https.proxyHost/Port) send them here. Site pages come
as plain requests with the absolute URL; the API comes as CONNECT apps.norvivia.com:443, answered
with TLS under a certificate for that host that is made on first start (openssl) and imported into
truststore.p12 beside this file (keytool), password "changeit", for javax.net.ssl.trustStore.
Every page and JSON body is made for its request from recipes.json beside this file.

Usage: python3 stubs/site.py [PORT]   (default 8089)
"""
import html
import json
import os
import re
import ssl
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
API_HOST = "apps.norvivia.com"
PER_PAGE = 3
with open(os.path.join(HERE, "recipes.json")) as f:
	RECIPES = json.load(f)


def find(pattern, path):
	m = re.fullmatch(pattern, path)
	return next((r for r in RECIPES if m and str(r["id"]) == m.group(1)), None)


def link(r, kind="recipe"):
	return f'/{kind}/{r["id"]}/{r["slug"]}/'


def duration(minutes):
	hours, minutes = divmod(minutes, 60)
	return "PT" + (f"{hours}H" if hours else "") + (f"{minutes}M" if minutes or not hours else "")


def page(title, body):
	return f"<!DOCTYPE html><html><head><title>{html.escape(title)}</title></head><body>{body}</body></html>"


def stars(r):
	return f'<span class="rating-stars" data-ratingstars="{r["rating"]}"></span>'


def search_page(query):
	q = parse_qs(query)
	words = q.get("wt", [""])[0].lower().split()
	wanted = [i for i in q.get("ingincl", [""])[0].lower().split(",") if i]
	number = int(q.get("page", ["1"])[0])
	hits = [r for r in RECIPES if all(w in r["title"].lower() for w in words)
		and all(any(i in line.lower() for line, _, _ in r["ingredients"]) for i in wanted)]
	tiles = ""
	for n, r in enumerate(hits[(number - 1) * PER_PAGE:number * PER_PAGE]):
		title = html.escape(r["title"])
		if n == 0:  # The featured card, with its link inside the heading, then a marketing tile.
			tiles += (f'<article class="grid-col--fixed-tiles"><div class="profile--recipe-card"></div>'
				f'<h3 class="grid-col__h3--recipe-grid"><a href="{link(r)}">{title}</a></h3>{stars(r)}</article>'
				'<article class="grid-col--fixed-tiles marketing-card"><div class="profile--recipe-card"></div>'
				'<a href="/cookbook/"><h3>Get the cookbook</h3></a></article>')
		else:
			tiles += (f'<article class="grid-col--fixed-tiles"><div class="profile--recipe-card"></div>'
				f'<a href="{link(r)}"><h3>{title}</h3></a>{stars(r)}</article>')
	return page("Search results", tiles)


def recipe_page(r):
	# Headings get data-id 0, as on the site, so they are not read as ingredients.
	lines = "".join(f'<li class="checkList__line"><span class="recipe-ingred_txt added" '
		f'data-id="{0 if kind == "Heading" else n + 1}">{html.escape(line)}</span></li>'
		for n, (line, kind, _) in enumerate(r["ingredients"]))
	times = "".join(f'<li class="prepTime__item"><time itemprop="{prop}" datetime="{duration(r[key])}"></time></li>'
		for prop, key in (("prepTime", "prep"), ("cookTime", "cook"), ("totalTime", "ready")))
	steps = "".join(f'<li class="recipe-directions__list--item">{html.escape(s)}</li>' for s in r["directions"])
	return page(r["title"], f'<section class="recipe-summary"><h1 class="recipe-summary__h1">{html.escape(r["title"])}</h1>'
		f'{stars(r)}</section><ul class="checklist">{lines}</ul><ul>{times}</ul><ol>{steps}</ol>')


def api_json(r):
	return json.dumps({"title": r["title"], "servings": r["servings"], "prepMinutes": r["prep"],
		"cookMinutes": r["cook"], "readyInMinutes": r["ready"], "ratingAverage": r["rating"],
		"directions": [{"displayValue": s} for s in r["directions"]],
		"ingredients": [{"displayValue": line, "displayType": kind, "grams": grams}
			for line, kind, grams in r["ingredients"]]})


class Proxy(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"
	tunnel = False

	def reply(self, code, body, kind="text/html"):
		data = body.encode()
		self.send_response(code)
		self.send_header("Content-Type", kind + "; charset=utf-8")
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	def do_GET(self):
		url = urlsplit(self.path)
		if self.tunnel:
			return self.api(url)
		if url.hostname != "norvivia.com":
			return self.reply(502, "Only norvivia.com and apps.norvivia.com are served here.\n", "text/plain")
		video = find(r"/video/(\d+)/[^/]*/?", url.path)
		recipe = find(r"/recipe/(\d+)/[^/]*/?", url.path)
		if url.path == "/search/results/":
			self.reply(200, search_page(url.query))
		elif recipe:
			self.reply(200, recipe_page(recipe))
		elif video:
			self.reply(200, page(video["title"], f'<div class="see-recipe"><a href="{link(video)}">See the recipe</a></div>'))
		else:
			self.reply(404, page("Not found", "<h1>Page not found</h1>"))

	def api(self, url):
		recipe = find(r"/v1/recipes/(\d+)", url.path)
		if not re.fullmatch(r"Bearer \S+", self.headers.get("Authorization", "")):
			self.reply(401, '{"message": "A bearer code is required."}', "application/json")
		elif recipe is None:
			self.reply(404, '{"message": "No such recipe."}', "application/json")
		else:
			self.reply(200, api_json(recipe), "application/json")

	def do_CONNECT(self):
		if self.path != API_HOST + ":443":
			return self.reply(502, "Only norvivia.com and apps.norvivia.com are served here.\n", "text/plain")
		self.send_response(200, "Connection established")
		self.end_headers()
		# Serves the requests that come through the tunnel, under TLS.
		self.connection = TLS.wrap_socket(self.connection, server_side=True)
		self.rfile = self.connection.makefile("rb")
		self.wfile = self.connection.makefile("wb")
		self.tunnel = True
		self.handle()


def tls_context():
	cert, key, store = (os.path.join(HERE, name) for name in ("cert.pem", "key.pem", "truststore.p12"))
	if not os.path.exists(store):
		subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
			"-subj", "/CN=" + API_HOST, "-addext", "subjectAltName=DNS:" + API_HOST,
			"-keyout", key, "-out", cert], check=True, capture_output=True)
		subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", API_HOST, "-file", cert,
			"-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"], check=True, capture_output=True)
	context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	context.load_cert_chain(cert, key)
	return context


if __name__ == "__main__":
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
	TLS = tls_context()
	print(f"Proxy for norvivia.com and {API_HOST} on localhost:{port}", flush=True)
	ThreadingHTTPServer(("127.0.0.1", port), Proxy).serve_forever()
