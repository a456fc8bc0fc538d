/*
 * Builds the node's configuration dialog: one Options tab with a labelled row each for the
 * username, id, hash and body text fields, plus a result-format combo box. loadSettingsFrom reads
 * stored values into a private DeleteFromMealPlanNodeSettings and copies them into the widgets.
 * saveSettingsTo goes the other way and validates before writing. The constructor builds the panel
 * before any load or save can run, so the widgets always exist when those two methods touch them.
 */
package com.bratavan.nodes.spoonacular.operation.deletefrommealplan;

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
 * &lt;code&gt;NodeDialog&lt;/code&gt; for the &quot;DeleteFromMealPlan&quot; Node.
 * This node &quot;Remove items from the meal plan.&quot;.
 */
class DeleteFromMealPlanNodeDialog extends NodeDialogPane {

	/**
	 * Carries values between the widgets and KNIME's settings objects; it is a separate instance
	 * from the model's, so dialog and model meet only through saved settings.
	 */
	private final DeleteFromMealPlanNodeSettings nodeSettings;

	private JTextField username;
	private JTextField id;
	private JTextField hash;
	private JTextField body;
	/**
	 * Built from DeleteFromMealPlanNodeSettings.MAPPERS, so its items are the very instances
	 * getResponseMapper returns.
	 */
	private JComboBox<ResponseMapper> resultFormat;
	
    /**
     * New pane for configuring the node. The dialog created here
     * will show up when double clicking on a node in KNIME Analytics Platform.
     */
    DeleteFromMealPlanNodeDialog() {
    	this.nodeSettings = new DeleteFromMealPlanNodeSettings();
    	
        super.addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
    	final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor; without the resets a label would inherit the stretching weight and
		// horizontal fill of the previous row's field.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		// Each row has three columns: the label right-aligned in column 0, an empty spacer label
		// in column 1, and the input in column 2, which alone gets weightx 1 and so takes all
		// extra width.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton usernameLabel = new LabelButton("Username:");
		panel.add(usernameLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.username = new JTextField(30);
		panel.add(this.username, c);

		// gridy is advanced before the next row's columns are set, which stacks rows top to bottom
		// as username, id, hash, body, result format.
		c.gridy++;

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
		this.id = new JTextField(30);
		panel.add(this.id, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton hashLabel = new LabelButton("Hash:");
		panel.add(hashLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.hash = new JTextField(30);
		panel.add(this.hash, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.body = new JTextField(30);
		panel.add(this.body, c);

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
		this.resultFormat = new JComboBox<>(DeleteFromMealPlanNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
    }
    
    private void updateComponents() {
	}
    
    @Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.username(username.getText());
		nodeSettings.id(id.getText());
		nodeSettings.hash(hash.getText());
		nodeSettings.body(body.getText());
		nodeSettings
				.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		username.setText(nodeSettings.username());
		id.setText(nodeSettings.id());
		hash.setText(nodeSettings.hash());
		body.setText(nodeSettings.body());
		// setSelectedItem only selects an item the combo already holds; the mapper returned here
		// is an element of the same MAPPERS array the combo was built from, so it matches, while
		// an unknown stored identifier makes getResponseMapper throw before anything is selected.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}
}
