/*
 * Builds the node's one-tab dialog, which has a JSON editor for the request body and a combo box
 * of result formats taken from the settings class's MAPPERS. The dialog keeps its own
 * SearchPersonEntitiesNodeSettings instance, separate from the model's. loadSettingsFrom fills
 * that instance from the stored settings and pushes its values into the widgets. saveSettingsTo
 * does the reverse and validates before writing, so an empty result format stops the save.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchpersonentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "SearchPersonEntities" Node, with an editor
 * for the JSON request body and a selection of the result format.
 */
class SearchPersonEntitiesNodeDialog extends NodeDialogPane {
	
	/**
	 * Scratch copy used only to carry values between the widgets and the NodeSettings objects; the
	 * model never reads it.
	 */
	private final SearchPersonEntitiesNodeSettings nodeSettings = new SearchPersonEntitiesNodeSettings();
	
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;
    
	/**
	 * New dialog pane for configuring node.
	 */
    SearchPersonEntitiesNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Lays out two rows on a GridBagLayout, each with three cells: a right-aligned label in column
	 * 0, an empty JLabel spacer in column 1, and the stretching editor in column 2. One
	 * GridBagConstraints object is reused for every cell, so weightx, fill and anchor are set
	 * again before each add.
	 */
	private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c  = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        // body
        c.gridy = 0;
        c.gridx = 0;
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
        
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true); 
        bodyTextArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        // The field keeps the RTextScrollPane rather than the text area, so the save and load
        // methods reach the text through getTextArea().
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        
        // Result Format
        c.gridy++;
        // Starting a new row means resetting gridx, weightx, fill and anchor, because the previous
        // row's last cell left them set for a stretching editor.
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
        
        // The items are the same instances as SearchPersonEntitiesNodeSettings.MAPPERS, in the
        // same order, which is what lets loadSettingsFrom select one by reference.
        resultFormat = new JComboBox<ResponseMapper>(SearchPersonEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
		return panel;
	}
    
    private void updateComponents() {
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Both widget values are copied in before validation so the check sees what the user
		// entered. validateSettings throws InvalidSettingsException for an empty result format,
		// and that aborts the save before anything is written.
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns an element of MAPPERS, so setSelectedItem matches one of the
        // combo box items. A stored identifier that matches no mapper makes getResponseMapper
        // throw NoSuchElementException before any selection is made.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
	}	
}
