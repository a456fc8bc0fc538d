/*
 * Builds the Swing options pane for the recipe information node and copies values between its
 * widgets and a GetRecipeInformationNodeSettings instance. loadSettingsFrom fills the widgets from
 * stored settings and then calls updateComponents. saveSettingsTo reads the widgets back into the
 * settings, validates them and writes them out. The nutrition option uses two checkboxes: one
 * decides whether the parameter is sent at all, and the other holds its value and is enabled only
 * while the first is ticked.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeinformation;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Get Recipe Information" Node.
 * 
 */
class GetRecipeInformationNodeDialog extends NodeDialogPane {

    /**
     * Reused on each load and save; between those calls the widgets, not this object, hold the
     * current values.
     */
    private final GetRecipeInformationNodeSettings nodeSettings = new GetRecipeInformationNodeSettings();

    private JSpinner id;
    /**
     * Holds the includeNutrition value; it only has an effect when includeNutritionEnabled is
     * ticked.
     */
    private JCheckBox includeNutrition;

    /**
     * Decides whether includeNutrition is stored as enabled; it can be toggled directly or through
     * its label, and it drives updateComponents.
     */
    private JCheckBox includeNutritionEnabled;

    private JComboBox<ResponseMapper> resultFormat;

	/**
     * Creates new instance of <code>GetRecipeInformationNodeDialog</code>.
     */
    GetRecipeInformationNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows on a three-column grid: a right-aligned label, a left-aligned middle
     * cell and a stretching editor. The middle cell holds the enable checkbox for the optional
     * value and an empty label otherwise. The constraints object is shared, so each row resets
     * gridx, weightx, fill and anchor before use.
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
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
		// Null minimum and maximum from the settings leave the spinner unbounded; it starts at the
		// default 0 and steps by 1.
		this.id = new JSpinner(new SpinnerNumberModel(GetRecipeInformationNodeSettings.ID_DEFAULT_VALUE,
				GetRecipeInformationNodeSettings.ID_MINIMUM_VALUE, GetRecipeInformationNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.id, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton includeNutritionLabel = new LabelButton("Include Nutrition:");
        panel.add(includeNutritionLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
        this.includeNutritionEnabled = new JCheckBox();
        this.includeNutritionEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the enable checkbox. updateComponents is called explicitly
        // because setSelected does not fire the checkbox's action listener.
        includeNutritionLabel.addActionListener(e -> {
			this.includeNutritionEnabled.setSelected(!this.includeNutritionEnabled.isSelected());
        	updateComponents();
		});
        panel.add(this.includeNutritionEnabled, c);
        c.gridx++;
        c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
        this.includeNutrition = new JCheckBox("true");
		panel.add(this.includeNutrition, c);
		c.gridy++;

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
        // Offers every entry of MAPPERS, and the renderer decides how each entry is displayed.
        this.resultFormat = new JComboBox<>(GetRecipeInformationNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;

        return panel;
    }

    /**
     * Keeps the value checkbox enabled only while its enable checkbox is ticked. For example,
     * unticking the enable box greys out the "true" checkbox but keeps its selection.
     */
    private void updateComponents() {

		this.includeNutrition.setEnabled(this.includeNutritionEnabled.isSelected());
    }

    /**
     * 
     * {@inheritDoc}
     * 
	 * @throws InvalidSettingsException
	 */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The cast unboxes the spinner's Integer value. The result format is stored by its
		// identifier, not as the mapper object.
		this.nodeSettings.id((int) this.id.getValue());
		this.nodeSettings.includeNutrition(this.includeNutrition.isSelected());
		this.nodeSettings.includeNutritionEnabled(this.includeNutritionEnabled.isSelected());
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		// Validating before writing means an empty result format raises InvalidSettingsException
		// and nothing is saved.
		this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @throws NotConfigurableException
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults in the settings class, so the widgets always
        // receive a value.
        this.nodeSettings.loadSettingsFrom(settings);
		this.id.setValue(this.nodeSettings.id());
		this.includeNutrition.setSelected(this.nodeSettings.includeNutrition());
		this.includeNutritionEnabled.setSelected(this.nodeSettings.includeNutritionEnabled());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry in MAPPERS.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		// Runs last so that the value checkbox's enabled state matches the restored enable
		// checkbox.
		updateComponents();
    }
}
