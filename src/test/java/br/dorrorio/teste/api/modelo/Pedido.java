package br.dorrorio.teste.api.modelo;

/** Um subpacote no pacote da API, como os de modelos de uma aplicação. */
public class Pedido {
}
