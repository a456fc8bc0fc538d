/*
 * Lets the user edit the node's settings: a JSON request body and a result format chosen from the
 * settings class's list of response mappers. createOptionsPanel lays both out as rows of a
 * three-column grid. loadSettingsFrom fills a private settings object from the stored settings and
 * pushes its values into the widgets. saveSettingsTo reads the widgets back into that object,
 * validates it and writes it out. The settings object only carries values between the widgets and
 * the stored NodeSettings, so it holds current data just after one of these two calls.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchcategorygroupentities;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SearchCategoryGroupEntitiesNodeDialog extends NodeDialogPane {

    /**
     * This instance belongs to the dialog alone and is separate from the model's instance; values
     * reach the model only through the saved NodeSettings.
     */
    private final SearchCategoryGroupEntitiesNodeSettings nodeSettings =
        new SearchCategoryGroupEntitiesNodeSettings();

    private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	SearchCategoryGroupEntitiesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
    	final JPanel panel = new JPanel(new GridBagLayout());
    	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	// One constraints object is reused for every cell, so each row sets gridx, weightx, fill
    	// and anchor again; a value left from the previous cell would otherwise carry into the
    	// next one.
    	final GridBagConstraints c = new GridBagConstraints();
    	c.insets = new Insets(2, 2, 2, 2);

    	c.gridy = 0;
    	// Setting "Body".
    	c.gridx = 0;
    	c.weightx = 0.0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.EAST;
    	final LabelButton bodyLabel = new LabelButton("Body:");
    	panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column, so both rows keep the same three-column shape
		// with the input always in column 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		// Only the input column gets horizontal weight, so extra dialog width goes to the editor
		// and not to the labels.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		// JSON highlighting matches how the body is sent, as application/json.
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);

		// Setting "Result Format".
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.EAST;
    	panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items are the same static MAPPERS instances that the settings class uses to resolve
		// identifiers, so a selected object and a looked-up object are identical.
		resultFormat = new JComboBox<>(SearchCategoryGroupEntitiesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.body(body.getTextArea().getText());
        // The selected mapper's identifier string is stored rather than the object; the model
        // resolves it back by matching identifiers.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format makes the save fail and
        // nothing is stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns one of the shared MAPPERS objects, which the combo already
        // holds, so the stored format is selected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
