# Stands in for a module API service behind the gateway: it answers each POST with the path,
# the headers and the form body that it received. Usage: python3 stubs/module_service.py PORT
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


class Echo(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()
        data = json.dumps({'path': self.path, 'headers': dict(self.headers), 'form': parse_qs(body)}, indent=1)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(data.encode())


HTTPServer(('localhost', int(sys.argv[1])), Echo).serve_forever()
