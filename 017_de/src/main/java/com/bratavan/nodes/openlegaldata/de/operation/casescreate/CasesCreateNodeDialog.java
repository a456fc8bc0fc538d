/*
 * Builds a one-tab Swing dialog with a JSON editor for the request body, a response-type combo box
 * and a result-format combo box, and moves their values to and from a CasesCreateNodeSettings
 * instance. Changing the response type calls updateComponents, which refills the result-format
 * list with only the mappers that support that type. On load, the settings object is read first,
 * then the widgets are set, then the list is filtered. On save, the widgets are copied into the
 * settings object, which is validated before it is written.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescreate;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CasesCreateNodeDialog extends NodeDialogPane {

   /**
    * Works only as a go-between for the widgets and the NodeSettings. Each load overwrites all
    * three of its values, so nothing from an earlier dialog session is kept.
    */
   private final CasesCreateNodeSettings nodeSettings = new CasesCreateNodeSettings();
   private RTextScrollPane body;
   private JComboBox<String> responseType;
   private JComboBox<ResponseMapper> resultFormat;

   CasesCreateNodeDialog() {
      addTab("Options", createOptionsPanel());
   }

   private Component createOptionsPanel() {
      final JPanel panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      GridBagConstraints c = new GridBagConstraints();
      // Each row has three grid columns: a label anchored east, an empty spacer label, and the
      // input. Only the input gets weightx 1, so it alone takes up extra width.
      c.insets = new Insets(2, 2, 2, 2);
      c.gridy = 0;
      c.gridx = 0;

      // Body
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      LabelButton bodyLabel = new LabelButton("Body:");
      panel.add(bodyLabel, c);
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      panel.add(new JLabel(""), c);
      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      final RSyntaxTextArea textArea = new RSyntaxTextArea();
      textArea.setCodeFoldingEnabled(true);
      textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
      textArea.setAntiAliasingEnabled(true);
      body = new RTextScrollPane(textArea);
      // Without a preferred size the scroll pane could collapse. At 400x300 the editor shows
      // several lines of the example JSON.
      body.setPreferredSize(new Dimension(400, 300));
      panel.add(body, c);

      c.gridy++;

      // Response Type
      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      panel.add(new JLabel("Response Type:"), c);
      c.gridx++;
      panel.add(new JLabel(""), c);
      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      responseType = new JComboBox<>(CasesCreateNodeSettings.RESPONSE_TYPE_VALUES);
      // JComboBox also fires this listener when setSelectedItem changes the selection from code.
      // So loadSettingsFrom refilters the result-format list as soon as it sets the response type.
      responseType.addActionListener(e -> updateComponents());
      panel.add(responseType, c);

      c.gridy++;

      // Result Format
      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      panel.add(new LabelButton("Result Format:"), c);
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      panel.add(new JLabel(""), c);
      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      resultFormat = new JComboBox<>(CasesCreateNodeSettings.MAPPERS);
      // The renderer is needed because the items are ResponseMapper objects rather than strings.
      resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
      panel.add(resultFormat, c);

      c.gridy++;

      return panel;
   }

   /**
    * Remembers the current mapper, rebuilds the list from MAPPERS, then reselects it. The default
    * model selects the first mapper added to the emptied list. setSelectedItem on an uneditable
    * combo box leaves that choice unchanged if the old mapper was filtered out.
    */
   private void updateComponents() {
      final Object previousSelection = resultFormat.getSelectedItem();
      resultFormat.removeAllItems();
      for (ResponseMapper mapper: CasesCreateNodeSettings.MAPPERS) {
         if (mapper.supportsResponseType((String)responseType.getSelectedItem())) {
            resultFormat.addItem(mapper);
         }
      }
      resultFormat.setSelectedItem(previousSelection);
   }

   @Override
   protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
      // Validation runs after the widgets are copied and before anything is written. If it throws
      // InvalidSettingsException, the save stops and no settings are written.
      nodeSettings.body(body.getTextArea().getText());
      nodeSettings.responseType((String)responseType.getSelectedItem());
      nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
      nodeSettings.validateSettings();
      nodeSettings.saveSettingsTo(settings);
   }

   @Override
   protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
      nodeSettings.loadSettingsFrom(settings);
      body.getTextArea().setText(nodeSettings.body());
      responseType.setSelectedItem(nodeSettings.responseType());
      // getResponseMapper throws NoSuchElementException if the stored identifier matches no
      // mapper.
      resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
      // Filtering runs after the saved mapper has been selected. This keeps that mapper selected
      // if it supports the loaded response type.
      updateComponents();
   }
}
