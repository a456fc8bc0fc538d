/*
 * Defines a node that posts a PDF to the /api/v1/security/add-password endpoint and returns the
 * reply as a table. Its whole definition lives in one static DefaultNode built when the class
 * loads, and the no-argument constructor passes it to DefaultNodeFactory. The configuration port
 * type sits on both the input and the second output, so settings pass straight through to the next
 * node.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpassword;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "AddPassword" Node.
 *
 */
public final class AddPasswordNodeFactory extends DefaultNodeFactory {

    /**
     * Settings come from AddPasswordNodeParameters, while configure and execute are static methods
     * of HttpRequestNodeModel, so this factory holds no request logic of its own.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
    .name("Add Password") //
    .icon("../../node.png") //
    .shortDescription("Add password to a PDF file") //
    .fullDescription("This endpoint adds password protection to a PDF file. Users can specify a set of permissions that should be applied to the file. Input:PDF Output:PDF\n") //
    .sinceVersion(5, 7, 0) //
    .ports(ports -> ports //
    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
    .addOutputPort("Configuration Output",
    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
    ConfigPortObject.TYPE)) //
    .model(model -> model //
    .parametersClass(AddPasswordNodeParameters.class) //
    .configure(HttpRequestNodeModel::configure) //
    .execute(HttpRequestNodeModel::execute)) //
    .nodeType(NodeFactory.NodeType.Other) //
    .keywords("addPassword", "POST /api/v1/security/add-password");

    /**
     * Instantiate the node factory.
     */
    public AddPasswordNodeFactory() {
        super(NODE);
    }
}
