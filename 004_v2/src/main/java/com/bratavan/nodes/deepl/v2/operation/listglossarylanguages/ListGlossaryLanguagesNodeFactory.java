/*
 * Declares the KNIME node for the listGlossaryLanguages operation, GET
 * /v2/glossary-language-pairs. It takes a configuration port in and puts out a result table plus
 * the same configuration port. Its settings come from ListGlossaryLanguagesNodeParameters, and
 * configure and execute are both delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.deepl.v2.operation.listglossarylanguages;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListGlossaryLanguagesNodeFactory extends DefaultNodeFactory {

  // Identifies the node in the node repository and to users
  private static final DefaultNode NODE = DefaultNode.create() //
      .name("List Glossary Languages") //
      .icon("../../node.png") //
      .shortDescription("List Language Pairs Supported by Glossaries") //
      .fullDescription("""
          Retrieve the list of language pairs supported by the glossary feature.
          """) //
      .sinceVersion(5, 9, 0) //
      .ports(ports -> ports //
          .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
          .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
      .model(model -> model //
          .parametersClass(ListGlossaryLanguagesNodeParameters.class) //
          .configure(HttpRequestNodeModel::configure) //
          .execute(HttpRequestNodeModel::execute)) //
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("listGlossaryLanguages", "GET /v2/glossary-language-pairs");

  /**
   * Passes the shared static NODE to the base class and keeps no state of its own.
   */
  public ListGlossaryLanguagesNodeFactory() {
    super(NODE);
  }

}
