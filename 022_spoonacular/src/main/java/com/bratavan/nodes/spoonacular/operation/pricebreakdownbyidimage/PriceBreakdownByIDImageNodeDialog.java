/*
 * Builds the configuration pane for the price breakdown image node: a two-row form with an Id text
 * field and a Result Format combo box. The dialog keeps its own settings object. loadSettingsFrom
 * copies stored values into the widgets, and saveSettingsTo copies the widget values back,
 * validates them and writes them out. The constructor runs createOptionsPanel, so both widgets
 * exist before either settings method is called.
 */
package com.bratavan.nodes.spoonacular.operation.pricebreakdownbyidimage;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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
 * Node dialog of the price breakdown by ID image node.
 * 
 */
class PriceBreakdownByIDImageNodeDialog extends NodeDialogPane {
    /**
     * This is separate from the model's settings instance, and the two exchange values only
     * through the NodeSettings objects passed to save and load.
     */
    private final PriceBreakdownByIDImageNodeSettings nodeSettings = new PriceBreakdownByIDImageNodeSettings();
	private JTextField id;

	/**
	 * Its items are the shared MAPPERS instances, which is what lets loadSettingsFrom select an
	 * entry by the mapper object itself.
	 */
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node.
     */
    PriceBreakdownByIDImageNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
		final JPanel optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		
		// Each row uses three columns: a right-aligned label at x 0, an empty spacer label at x 1,
		// and the input at x 2 with weightx 1 so it takes all the extra width.
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		LabelButton l = new LabelButton("Id:");
		optionsPanel.add(l, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		optionsPanel.add(new JLabel(""), constraints);
		
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		optionsPanel.add(id, constraints);
		
		
		// For the next row, gridx, weightx, fill and anchor are reset because the one constraints
		// object is reused for every add.
		constraints.gridy++;
		constraints.gridx=0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		optionsPanel.add(new LabelButton("Result Format:"), constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		optionsPanel.add(new JLabel(""), constraints);
		
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(PriceBreakdownByIDImageNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		optionsPanel.add(resultFormat, constraints);
		
		
		constraints.gridy++;
		
		return optionsPanel;
    }

    private void updateComponents() {
    }
    
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id(id.getText());
		// The selection is cast back to ResponseMapper, and only its identifier string is stored.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validating before writing makes an empty result format throw InvalidSettingsException
		// instead of being saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setText(nodeSettings.id());
		// getResponseMapper returns an element of MAPPERS, the same array the combo was filled
		// with, so equality finds the entry; a stored identifier that matches no mapper throws
		// inside that call instead.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
