/*
 * Builds the single options tab: a JSON editor for the request body, a response-type combo and a
 * result-format combo of ResponseMapper objects. Changing the response type re-filters the result
 * formats to the mappers that support it. Loading passes stored values through a private
 * LawBooksCreateNodeSettings instance into the widgets. Saving copies the widget values back into
 * that instance, validates them, and then writes them out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookscreate;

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

class LawBooksCreateNodeDialog extends NodeDialogPane {

    /**
     * Serves only as a buffer between the widgets and the NodeSettings objects; the node model
     * keeps its own separate instance.
     */
    private final LawBooksCreateNodeSettings nodeSettings = new LawBooksCreateNodeSettings();
	
	private RTextScrollPane body;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;
	
	LawBooksCreateNodeDialog() {
		addTab("Options", createOptionsPanel());
	}


	/**
	 * Lays out three rows on a three-column grid: a right-aligned label, an empty spacer, and the
	 * control. Only the control column gets horizontal weight, so it absorbs any extra width.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
	    c.gridy = 0;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    final LabelButton bodyLabel = new LabelButton("Body:");
	    panel.add(bodyLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    // The empty label occupies the middle column so every row keeps the same column positions.
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea(); 
	    bodyTextArea.setCodeFoldingEnabled(true);  
	    // The editor gives JSON highlighting and folding only; the text is stored verbatim and
	    // later sent as the request body.
	    bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
	    bodyTextArea.setAntiAliasingEnabled(true);
	    body = new RTextScrollPane(bodyTextArea);			        
	    body.setPreferredSize(new Dimension(400, 300));	        
	    panel.add(body, c);
		
	    c.gridy++;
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
  	    responseType = new JComboBox<>(LawBooksCreateNodeSettings.RESPONSE_TYPE_VALUES);
	    // Each selection change rebuilds the result-format list through updateComponents.
	    responseType.addActionListener(e -> updateComponents());
  	    panel.add(responseType, c);
  	    
  	    c.gridy++;
  	    c.gridx = 0;
  	    c.weightx = 0;
  	    c.fill = GridBagConstraints.NONE;
  	    c.anchor = GridBagConstraints.EAST; 
  	    final LabelButton resultFormatLabel = new LabelButton("Result Format:");
  	    panel.add(resultFormatLabel, c);
  	    c.gridx++;
  	    c.anchor = GridBagConstraints.WEST;
  	    panel.add(new JLabel(""), c);
  	    c.gridx++;
  	    c.weightx = 1;
  	    c.fill = GridBagConstraints.HORIZONTAL;
  	    resultFormat = new JComboBox<>(LawBooksCreateNodeSettings.MAPPERS);	
  	    // The items are ResponseMapper objects rather than strings, so a dedicated renderer draws
  	    // them; saving reads the identifier from the selected object.
  	    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
  	    panel.add(resultFormat, c);
  	    c.gridy++;  
		return panel;
	}
	
	/**
	 * Remembers the current mapper, clears the list, and re-adds in MAPPERS order only the mappers
	 * whose supportsResponseType accepts the chosen type. It then tries to reselect the remembered
	 * mapper, so a choice that is still supported survives a response-type change.
	 */
	private void updateComponents() {
		Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (ResponseMapper mapper : LawBooksCreateNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String)responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		resultFormat.setSelectedItem(previousSelection);
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// All widgets are copied in before validating, so validateSettings sees the dialog's
		// current values and can block the save with InvalidSettingsException.
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.responseType((String)responseType.getSelectedItem());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
		// Setting the response type fires the action listener, so updateComponents already runs
		// here, before the stored result format is selected.
		responseType.setSelectedItem(nodeSettings.responseType());
		// getResponseMapper throws when the stored identifier matches no mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Re-filters once more for the loaded response type while keeping the mapper selected on
		// the line above.
		updateComponents();
	}

}
