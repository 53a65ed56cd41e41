// Draws the lesson diagnosis report pages: each page's render(json) is called by the app with the
// server's report data, and draws it with these plain helpers (titles, bars and lines as SVG).
function el(tag, attrs, text) {
  var e = document.createElementNS(tag === 'div' || tag === 'h3' || tag === 'p' ? 'http://www.w3.org/1999/xhtml' : 'http://www.w3.org/2000/svg', tag);
  for (var k in attrs) e.setAttribute(k, attrs[k]);
  if (text !== undefined) e.textContent = text;
  return e;
}
function page() { var root = document.getElementById('report'); root.innerHTML = ''; return root; }
function line(root, text) { root.appendChild(el('p', {}, text)); }
// Horizontal bars: rows of [label, value, max].
function bars(root, title, rows) {
  root.appendChild(el('h3', {}, title));
  var svg = el('svg', {width: '100%', height: rows.length * 28 + 8, viewBox: '0 0 320 ' + (rows.length * 28 + 8)});
  rows.forEach(function (r, i) {
    var w = r[2] > 0 ? 200 * r[1] / r[2] : 0;
    svg.appendChild(el('text', {x: 0, y: i * 28 + 20, 'font-size': 12}, r[0]));
    svg.appendChild(el('rect', {x: 80, y: i * 28 + 6, width: w, height: 18, fill: '#7297F4'}));
    svg.appendChild(el('text', {x: 84 + w, y: i * 28 + 20, 'font-size': 12}, r[2] === 1 ? percent(r[1]) : String(r[1])));
  });
  root.appendChild(svg);
}
// Lines over x: series is a list of {name, colour, points:[[x, y 0..1]]}.
function lines(root, title, series) {
  root.appendChild(el('h3', {}, title));
  var svg = el('svg', {width: '100%', height: 180, viewBox: '0 0 320 180'});
  var maxX = 1;
  series.forEach(function (s) { s.points.forEach(function (p) { maxX = Math.max(maxX, p[0]); }); });
  svg.appendChild(el('line', {x1: 30, y1: 160, x2: 310, y2: 160, stroke: '#999'}));
  svg.appendChild(el('line', {x1: 30, y1: 10, x2: 30, y2: 160, stroke: '#999'}));
  series.forEach(function (s, i) {
    var pts = s.points.map(function (p) { return (30 + 280 * p[0] / maxX) + ',' + (160 - 150 * p[1]); }).join(' ');
    svg.appendChild(el('polyline', {points: pts, fill: 'none', stroke: s.colour, 'stroke-width': 2}));
    svg.appendChild(el('text', {x: 40 + i * 90, y: 176, 'font-size': 12, fill: s.colour}, s.name));
  });
  root.appendChild(svg);
}
function percent(v) { return Math.round(v * 100) + '%'; }
