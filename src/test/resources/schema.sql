DROP TABLE IF EXISTS pessoa;
DROP TABLE IF EXISTS cidade;
CREATE TABLE cidade (id bigserial PRIMARY KEY, nome varchar(100) NOT NULL, uf varchar(2));
CREATE TABLE pessoa (id bigserial PRIMARY KEY, nome varchar(100) NOT NULL UNIQUE, nascimento date,
	salario numeric(12,2), id_usuario bigint, id_cidade bigint REFERENCES cidade(id));
