#!/usr/bin/env bash
# Instala o PostgreSQL onde falta (pacote postgresql do Debian), inicia-o, cria o papel e o banco
# de testes em 127.0.0.1 e aplica a função noaccent e as tabelas dos testes. Roda como root.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v pg_ctlcluster >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
ver=$(ls /etc/postgresql | sort -n | tail -1)
[ -d "/etc/postgresql/$ver/main" ] || pg_createcluster "$ver" main
pg_ctlcluster "$ver" main status >/dev/null || pg_ctlcluster "$ver" main start
export PGOPTIONS='-c client_min_messages=warning'
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
DROP DATABASE IF EXISTS dorrorio_teste;
DROP ROLE IF EXISTS dorrorio;
CREATE ROLE dorrorio LOGIN PASSWORD 'dorrorio';
CREATE DATABASE dorrorio_teste OWNER dorrorio ENCODING 'UTF8' LC_COLLATE 'C.UTF-8' LC_CTYPE 'C.UTF-8' TEMPLATE template0;
ALTER DATABASE dorrorio_teste SET default_text_search_config = 'portuguese';
SQL
PGPASSWORD=dorrorio psql -q -h 127.0.0.1 -U dorrorio -d dorrorio_teste -v ON_ERROR_STOP=1 \
	-f src/main/resources/noaccent.sql -f src/test/resources/schema.sql
