/*
 * Builds the node's settings dialog: one "Options" tab with three grid rows for content type (with
 * an enable checkbox), body text and result format. The dialog keeps its own settings object as a
 * buffer. loadSettingsFrom fills it from the stored settings, copies its values into the widgets
 * and then syncs the combo's enabled state. saveSettingsTo reads the widgets back into it,
 * validates, and writes it out. Because the widgets are created in the constructor, they exist
 * before the framework calls either method.
 */
package com.bratavan.nodes.spoonacular.operation.detectfoodintext;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "DetectFoodInText" Node.
 * Detect foodLookups in text. The endpoint analyses any text you send and extracts the food items contained in the text.
 *
 */
class DetectFoodInTextNodeDialog extends NodeDialogPane {

    /**
     * Refilled on every load and save, so it holds no state of its own between dialog openings.
     */
    private final DetectFoodInTextNodeSettings nodeSettings = new DetectFoodInTextNodeSettings();
    
	/**
	 * Editable only while contentTypeEnabled is checked; updateComponents keeps the two in step.
	 */
	private JComboBox<String> 	contentType;
	private JCheckBox 			contentTypeEnabled;
	private JTextField 			body;

	/**
	 * Holds the mapper objects themselves, so saving stores the selected mapper's identifier and
	 * loading selects the matching instance from MAPPERS.
	 */
	private JComboBox<ResponseMapper> resultFormat;

    @SuppressWarnings("unchecked")
    DetectFoodInTextNodeDialog() {
    	addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object serves every cell, so each row resets gridx, weightx, fill and
        // anchor; otherwise the values from the previous cell would carry over.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);


        // label Content Type
        {
        	// Each row has three columns: a label anchored east in column 0, a checkbox or
        	// placeholder in column 1, and an input in column 2 that takes all spare width through
        	// weightx 1.
        	c.gridy  = 0;
        	c.gridx  = 0;
        	c.weightx = 0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;

        	final LabelButton contentTypeLabel = new LabelButton("Content Type:");
        	panel.add(contentTypeLabel, c);

            c.gridx++;
        	c.anchor = GridBagConstraints.WEST;

        	contentTypeEnabled = new JCheckBox();
        	contentTypeEnabled.addActionListener(e -> updateComponents());
        	// Clicking the label flips the checkbox by code, and setSelected fires no action
        	// event, so updateComponents has to be called here as well.
        	contentTypeLabel.addActionListener(e -> {
        	    contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
        	    updateComponents();
        	});

        	panel.add(contentTypeEnabled, c);

        	c.gridx++;
        	c.weightx = 1;
        	c.fill = GridBagConstraints.HORIZONTAL;

            contentType = new JComboBox<>(DetectFoodInTextNodeSettings.CONTENT_TYPE_VALUES);
            panel.add(contentType, c);
        }

        // label body
        {
        	c.gridy++;
        	c.gridx = 0;
        	c.weightx = 0;
        	c.fill = GridBagConstraints.NONE;
        	c.anchor = GridBagConstraints.EAST;

        	final LabelButton bodyLabel = new LabelButton("Body:");
        	panel.add(bodyLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty label fills column 1 so the body field lines up with the content type combo
            // in column 2.
            panel.add(new JLabel(""), c);

            c.gridx++;
        	c.weightx = 1;
        	c.fill = GridBagConstraints.HORIZONTAL;

            body = new JTextField(30);
            panel.add(body, c);
        }

        // label Result Format
        {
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

            resultFormat = new JComboBox<>(DetectFoodInTextNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }

        c.gridy++;

        return panel;

    }

    /**
     * Called from both checkbox paths and at the end of loading, so the combo's enabled state
     * always follows the loaded flag.
     */
    private void updateComponents() {
        contentType.setEnabled(contentTypeEnabled.isSelected());
    }

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings)
    throws InvalidSettingsException {

        nodeSettings.contentType((String) contentType.getSelectedItem());
        nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
        nodeSettings.body(body.getText());
        // Only the identifier string is kept; getResponseMapper resolves it back to a mapper when
        // the node configures or runs.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validating before writing means an empty result format rejects the apply, and nothing is
        // written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);

	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
	throws NotConfigurableException {

		// Loading into the settings object first lets missing keys fall back to its defaults
		// before the widgets are set.
		nodeSettings.loadSettingsFrom(settings);

		contentType.setSelectedItem(nodeSettings.contentType());
		contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());

		body.setText(nodeSettings.body());

		// Selection works by equality with the combo's items, which are the same instances held in
		// MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
