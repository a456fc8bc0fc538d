/*
 * Builds the single "Options" tab of the node dialog and copies values between its Swing
 * components and a ComputeIngredientAmountNodeSettings object. Each setting gets one GridBagLayout
 * row of three columns: a label, then a checkbox or an empty placeholder, then the input
 * component. loadSettingsFrom fills the components from the stored settings, and saveSettingsTo
 * reads them back, validates, and writes. The unit checkbox decides whether the unit field is
 * editable, and updateComponents must run after any programmatic change to it.
 */
package com.bratavan.nodes.spoonacular.operation.computeingredientamount;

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
 * Node dialog of the "ComputeIngredientAmount" node.
 * It consists of a single "Options" tab with one input component per setting.
 *
 */
class ComputeIngredientAmountNodeDialog extends NodeDialogPane {

    /** The settings object of this node used in the dialog. */
    private final ComputeIngredientAmountNodeSettings nodeSettings;

    // the input components of this dialog
    private JTextField id;

    private JTextField nutrient;

    private JTextField target;

    private JTextField unit;

    /**
     * Selecting this enables the unit field; the model adds the unit query parameter only when it
     * is true.
     */
    private JCheckBox unitEnabled;

    /**
     * Holds the entries of ComputeIngredientAmountNodeSettings.MAPPERS, shown through
     * ResponseMapper.ListCellRenderer.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     * It consists of an arbitrary number of tabs that can be placed with the {@link #addTab(String, Component)} method.
     * To add a new component to a tab, create the component in a first step and then add it to the tab via the
     * returned panel object.
     */
    ComputeIngredientAmountNodeDialog() {
        // The dialog keeps its own settings instance, separate from the model's; the two meet only
        // through the NodeSettings passed to save and load.
        nodeSettings = new ComputeIngredientAmountNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints object is reused for every row, so each row must reset gridx,
     * weightx, fill and anchor, or the previous row's values carry over.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 2, 2, 2, 2 );
        c.gridy = 0;
        c.gridx = 0;

        // Label for id
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton( "Id:" );
        panel.add( idLabel, c );

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, which only the unit row uses for its checkbox,
        // so all text fields line up in the third column.
        panel.add( new JLabel( "" ), c );

        // TextField for id
        c.gridx++;
        // Only the field column has weight 1, so it takes all extra width when the dialog is
        // resized while labels keep their size.
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField( 30 );
        panel.add( id, c );

        // Label for nutrient
        c.gridy++;
        // weightx goes back to 0 here; left at 1 from the previous field, the label column would
        // also stretch.
        c.gridx = 0;
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton nutrientLabel = new LabelButton( "Nutrient:" );
        panel.add( nutrientLabel, c );

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add( new JLabel( "" ), c );
        c.gridx++;
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        nutrient = new JTextField( 30 );
        panel.add( nutrient, c );
        // Label for target
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetLabel = new LabelButton( "Target:" );
        panel.add( targetLabel, c );

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add( new JLabel( "" ), c );
        c.gridx++;
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        target = new JTextField( 30 );
        panel.add( target, c );
        // Label for unit
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton unitLabel = new LabelButton( "Unit:" );
        panel.add( unitLabel, c );
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        unitEnabled = new JCheckBox();
        // Clicking the checkbox has already toggled it, so only the enabled state needs
        // refreshing.
        unitEnabled.addActionListener( e -> updateComponents() );
        unitLabel.addActionListener( e -> {
            // The label has no selection state of its own, so a click on it toggles the checkbox
            // by hand before refreshing.
            unitEnabled.setSelected( !unitEnabled.isSelected() );
            updateComponents();
        } );
        panel.add( unitEnabled, c );
        c.gridx++;
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        unit = new JTextField( 30 );
        panel.add( unit, c );

        // Label for resultFormat
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add( new LabelButton( "Result Format:" ), c );

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add( new JLabel( "" ), c );

        c.gridx++;
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>( ComputeIngredientAmountNodeSettings.MAPPERS );
        resultFormat.setRenderer( new ResponseMapper.ListCellRenderer() );
        panel.add( resultFormat, c );

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // The field is disabled rather than cleared, so its text is kept and still saved while
        // unchecked.
        unit.setEnabled( unitEnabled.isSelected() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo( final NodeSettingsWO settings ) throws InvalidSettingsException {
        nodeSettings.id( id.getText() );
        nodeSettings.nutrient( nutrient.getText() );
        nodeSettings.target( target.getText() );
        // The unit text is saved even when disabled; unitEnabled alone decides whether it reaches
        // the request.
        nodeSettings.unit( unit.getText() );
        nodeSettings.unitEnabled( unitEnabled.isSelected() );
        // Only the mapper's identifier is stored; getResponseMapper later finds the matching
        // MAPPERS entry by that identifier.
        nodeSettings.resultFormat( ((ResponseMapper) resultFormat.getSelectedItem()).identifier() );
        // Validation runs before writing, so an empty nutrient or result format throws
        // InvalidSettingsException and nothing reaches the settings object passed in.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo( settings );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom( final NodeSettingsRO settings, final PortObjectSpec[] specs )
                    throws NotConfigurableException {
        nodeSettings.loadSettingsFrom( settings );
        id.setText( nodeSettings.id() );
        nutrient.setText( nodeSettings.nutrient() );
        target.setText( nodeSettings.target() );
        unit.setText( nodeSettings.unit() );
        unitEnabled.setSelected( nodeSettings.unitEnabled() );
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // MAPPERS entry.
        resultFormat.setSelectedItem( nodeSettings.getResponseMapper() );
        // setSelected above fires no ActionEvent, so the unit field's enabled state has to be
        // synced explicitly.
        updateComponents();
    }
}
