#!/usr/bin/env python3
"""Stand-in server for what the app reaches over the network and can't be had here: the app's
service (POST /sd_service_live2.php, actions 5, 6, 7 and 9, at api.example and clinic-portal.example),
the doctors' pictures (profiles.example and clinic-portal.example) and the geocoder
(maps.google.com/maps/api/geocode/json). It answers from stubs/data.json, listens on 127.0.0.1:80
and, over TLS with the stand-in certificate stubs/server.crt (key stubs/server.key), on
127.0.0.1:443, where alone the service answers; stubs/hosts points the app's host names here.
Exits quietly when it is running already."""
import json
import os
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)
DOCTORS = {d["ObjectID"]: d for d in DATA["doctors"]}
FIELDS = ("ObjectID", "Name", "Title", "Profile_pic", "Specialty", "Sub_specialty", "Country", "Hospital",
          "City", "Clinic_Address", "Work_phone", "Postalcode", "Latitude", "Longitude", "Zoomlevel")
DAYS = ("Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
PERIODS = ("AM", "PM", "EVE")
APPOINTMENT_FIELDS = ("Date1", "First", "Last", "Gender", "Email", "Phone")
appointments = []


def picture_path(doctor):
    return "/pictures/%s.png" % doctor["ObjectID"]


def png(rgb, size=48):
    """A solid-colour RGB picture."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def doctors_at(hospital_code):
    hospital = DATA["hospitals"].get(hospital_code)
    return [d for d in DATA["doctors"] if d["Hospital"] == hospital]


def specialties(form):
    return sorted({d["Specialty"] for d in doctors_at(form.get("mg_app_sdhospital"))})


def search(form):
    found = [d for d in doctors_at(form.get("mg_app_sdhospital")) if d["Specialty"] == form.get("mg_app_specialty")]
    return [dict({k: str(d.get(k, "")) for k in FIELDS}, Profile_pic=picture_path(d)) for d in found]


def conditions_and_procedures(form):
    doctor = DOCTORS.get(form.get("mg_app_doctorID"))
    if doctor is None:
        return {"error": "no such doctor"}
    entries = [{"Type": "condition", "Name": n} for n in doctor["conditions"]]
    entries += [{"Type": "procedure", "Name": n} for n in doctor["procedures"]]
    timetable = {"Doctor_Name": doctor["Title"] + " " + doctor["Name"], "Type": "timetable", "Name": doctor["Name"]}
    for period, row in zip(PERIODS, doctor["slots"]):
        for day, code in zip(DAYS, row):
            timetable[day + "_" + period] = code
    return entries + [timetable]


def appointment(form):
    if form.get("DoctorID") not in DOCTORS or not all(form.get(k) for k in APPOINTMENT_FIELDS):
        return None
    appointments.append(form)
    print("appointment request %d: %s" % (len(appointments), json.dumps(form, sort_keys=True)), flush=True)
    return {"status": "received", "request": len(appointments)}


ACTIONS = {"7": specialties, "9": search, "6": conditions_and_procedures, "5": appointment}


def geocode(query):
    address = parse_qs(query).get("address", [""])[0]
    for clinic, (lat, lng) in DATA["geocode"].items():
        if clinic.replace(".", "") == address:
            return {"results": [{"geometry": {"location": {"lat": lat, "lng": lng}}}], "status": "OK"}
    return {"results": [], "status": "ZERO_RESULTS"}


class Handler(BaseHTTPRequestHandler):
    def setup(self):
        if self.server.tls:  # in this request's thread, so a stalled client holds up no other
            self.request.do_handshake()
        super().setup()

    def send(self, status, body, content_type="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/maps/api/geocode/json":
            return self.send(200, geocode(url.query))
        for doctor in DATA["doctors"]:
            if url.path == picture_path(doctor):
                return self.send(200, png(doctor["colour"]), "image/png")
        self.send(404, {"error": "not found"})

    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        if url.path == "/maps/api/geocode/json":
            return self.send(200, geocode(url.query))
        action = ACTIONS.get(form.get("mg_app_req")) if url.path == "/sd_service_live2.php" and self.server.tls else None
        answer = action(form) if action else None
        if answer is None:
            return self.send(400, {"error": "request refused"})
        self.send(200, answer)


if __name__ == "__main__":
    try:
        server = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
        secure = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    except OSError as e:
        print("stand-in server not started (%s); one is probably running already" % e)
        sys.exit(0)
    server.tls, secure.tls = False, True
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "server.crt"), os.path.join(HERE, "server.key"))
    secure.socket = context.wrap_socket(secure.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=secure.serve_forever, daemon=True).start()
    print("stand-in server on http://127.0.0.1:80 and https://127.0.0.1:443", flush=True)
    server.serve_forever()
