#!/usr/bin/env python3
"""Stand-in for the two servers the app talks to, which can't be had here: the organisation
directory (GET /organisations) and each organisation's tenant API under /api/<org id>/ (login,
sync_plan, assessments, notes, sessions). It keeps its data in a JSON file (data.json beside it by
default), checks passwords and the auth-token header, builds each sync plan from that data for the
signed-in therapist and writes posted assessments, notes and sessions back to the file.

    python3 stubs/server.py [--port 8765] [--data stubs/data.json]
"""
import argparse
import json
import os
import re
import secrets
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.Lock()
DATA = {}
DATA_PATH = ""


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def save():
    tmp = DATA_PATH + ".tmp"
    with open(tmp, "w") as f:
        json.dump(DATA, f, indent=1)
    os.replace(tmp, DATA_PATH)


def next_id(rows):
    return max((r["id"] for r in rows), default=0) + 1


def public_user(user, token):
    fields = ("id", "first_name", "last_name", "username", "image_id", "image_url", "roles")
    return dict({k: user.get(k) for k in fields}, auth_token=token)


def sync_plan(org, user_id, session_key):
    """Everything the therapist's assigned children reach, and the therapist's own assessments."""
    assigned = [a for a in org["assigned_children"] if a["therapist_id"] == user_id]
    child_ids = {a["child_id"] for a in assigned}
    objectives = [o for o in org["objectives"] if o["child_id"] in child_ids]
    objective_ids = {o["id"] for o in objectives}
    goals = [g for g in org["goals"] if g["objective_id"] in objective_ids]
    goal_ids = {g["id"] for g in goals}
    skill_ids = {g["skill_id"] for g in goals}
    skills = [s for s in org["skills"] if s["id"] in skill_ids]
    topic_ids = {s["topic_id"] for s in skills}
    topics = [t for t in org["topics"] if t["id"] in topic_ids]
    category_ids = {t["topic_category_id"] for t in topics}
    return {
        "children": [c for c in org["children"] if c["id"] in child_ids],
        "assigned_children": assigned,
        "objectives": objectives,
        "goals": goals,
        "steps": [s for s in org["steps"] if s["goal_id"] in goal_ids],
        "skills": skills,
        "topics": topics,
        "topic_categories": [c for c in org["topic_categories"] if c["id"] in category_ids],
        "notes": [n for n in org["notes"] if n["goal_id"] in goal_ids],
        "assessments": [a for a in org["assessments"]
                        if a["therapist_id"] == user_id and a["child_id"] in child_ids
                        and (session_key is None or a["session_key"] == session_key)],
    }


ASSESSMENT_FIELDS = ("session_key", "child_id", "objective_id", "step_id",
                     "a_count", "f_count", "nc_count", "p_count", "child_absent")


def apply_assessments(org, user_id, posted):
    for p in posted:
        row = next((a for a in org["assessments"] if a["id"] == p.get("assessment_id")), None)
        if row is None:
            row = {"id": next_id(org["assessments"])}
            org["assessments"].append(row)
        row.update({k: p.get(k) for k in ASSESSMENT_FIELDS}, therapist_id=user_id)


def apply_notes(org, user_id, posted):
    for p in posted:
        row = next((n for n in org["notes"] if n["id"] == p.get("note_id")), None)
        if row is None:
            row = {"id": next_id(org["notes"]), "created_at": now()}
            org["notes"].append(row)
        row.update(goal_id=p["goal_id"], therapist_id=user_id, content=p["content"], updated_at=now())


def apply_sessions(org, user_id, posted):
    # The open session is posted again at every sync until it ends, so its key finds it too.
    for p in posted:
        row = next((s for s in org["sessions"]
                    if s["id"] == p.get("session_id") or s["key"] == p.get("key")), None)
        if row is None:
            row = {"id": next_id(org["sessions"])}
            org["sessions"].append(row)
        row.update({k: p.get(k) for k in ("key", "started_at", "ended_at", "deleted_at")},
                   user_id=user_id)


POSTS = {"assessments": apply_assessments, "notes": apply_notes, "sessions": apply_sessions}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"null")

    def route(self, method):
        url = urlparse(self.path)
        if method == "GET" and url.path == "/organisations":
            host = self.headers.get("Host")
            return self.reply(200, [dict({k: v for k, v in o.items() if k != "api_path"},
                                         api_url="http://%s%s" % (host, o["api_path"]))
                                    for o in DATA["organisations"]])
        match = re.fullmatch(r"/api/(\d+)/(\w+)", url.path)
        org = DATA["tenants"].get(match.group(1)) if match else None
        if org is None:
            return self.reply(404, {"error": "Not found"})
        call = match.group(2)
        if method == "POST" and call == "login":
            creds = self.body() or {}
            user = next((u for u in org["users"] if u["username"] == creds.get("username")), None)
            if user is None or user["password"] != creds.get("password"):
                return self.reply(401, {"success": False, "error": "Invalid username or password"})
            token = secrets.token_hex(16)
            org["tokens"][token] = user["id"]
            save()
            return self.reply(200, {"success": True, "auth_token": token, "user": public_user(user, token)})
        user_id = org["tokens"].get(self.headers.get("auth-token") or "")
        if user_id is None:
            return self.reply(401, {"success": False, "error": "Invalid or expired auth token"})
        if method == "GET" and call == "sync_plan":
            session_key = parse_qs(url.query).get("session_key", [None])[0]
            return self.reply(200, sync_plan(org, user_id, session_key))
        if method == "POST" and call in POSTS:
            POSTS[call](org, user_id, self.body())
            save()
            return self.reply(200, {"success": True})
        return self.reply(404, {"error": "Not found"})

    def do_GET(self):
        with LOCK:
            self.route("GET")

    def do_POST(self):
        with LOCK:
            self.route("POST")


def main():
    global DATA, DATA_PATH
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    DATA_PATH = args.data
    with open(DATA_PATH) as f:
        DATA = json.load(f)
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    print("stub server listening on http://localhost:%d/" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
