-- Função noaccent(text), chamada pelas buscas do CrudFilter: troca as letras acentuadas pelas
-- sem acento. Aplicar no banco da aplicação.
CREATE OR REPLACE FUNCTION noaccent(text) RETURNS text AS $$
	SELECT translate($1,
		'áàâãäéèêëíìîïóòôõöúùûüçñÁÀÂÃÄÉÈÊËÍÌÎÏÓÒÔÕÖÚÙÛÜÇÑ',
		'aaaaaeeeeiiiiooooouuuucnAAAAAEEEEIIIIOOOOOUUUUCN')
$$ LANGUAGE sql IMMUTABLE;
