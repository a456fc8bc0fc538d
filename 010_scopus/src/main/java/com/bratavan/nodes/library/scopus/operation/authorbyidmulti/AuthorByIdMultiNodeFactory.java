/*
 * Defines a node that fetches one or more author profiles with a GET on /author. The definition is
 * built once and passed to the framework factory. The node reads a configuration port, emits a
 * result table and passes the configuration port through unchanged. Its settings come from
 * AuthorByIdMultiNodeParameters, and configure and execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.library.scopus.operation.authorbyidmulti;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AuthorByIdMultiNodeFactory extends DefaultNodeFactory {

	/**
	 * Assembled once at class load and shared by every factory instance, so names, descriptions
	 * and ports are fixed and identical for each node created from this factory.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Author by Id Multi") //
			.icon("../../node.png") //
			.shortDescription("Retrieve one or more author profiles (multi-identifier)\n") //
			.fullDescription("""
					\t\t\tRetrieval of one or more Scopus Author Profiles by Author ID or EID.
					Some views and mime types are not supported here. Single-ID requests
					behave like the path-based endpoints below.
					""") //
			.sinceVersion(5, 12, 0) //
			.ports(port -> port //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", """
							Result of the request depending on the selected <b>Result Format</b>.""") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(AuthorByIdMultiNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute) //
			) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("authorByIdMulti", "GET /author");

	/**
	 * The only constructor takes no arguments and does nothing but hand over the shared
	 * definition.
	 */
	public AuthorByIdMultiNodeFactory() {
		super(NODE);
	}
}
