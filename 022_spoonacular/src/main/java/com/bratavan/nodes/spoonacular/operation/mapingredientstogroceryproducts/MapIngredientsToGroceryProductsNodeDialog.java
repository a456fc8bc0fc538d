/*
 * Builds the configuration tab for the ingredient-to-grocery mapping node. The tab has a JSON
 * editor for the request body and a combo box that chooses how the response is turned into a
 * table. Values pass through a private settings object. Loading copies stored values into the
 * widgets. Saving reads the widgets back, checks that a result format is set, then writes the
 * values out. The constructor builds the widgets, so they exist before any load or save call
 * reaches them.
 */
package com.bratavan.nodes.spoonacular.operation.mapingredientstogroceryproducts;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "MapIngredientsToGroceryProducts" Node.
 */
class MapIngredientsToGroceryProductsNodeDialog extends NodeDialogPane {

    /**
     * A dialog-local settings instance, separate from the model's; it only stages values between
     * the widgets and the settings store.
     */
    private final MapIngredientsToGroceryProductsNodeSettings nodeSettings =
            new MapIngredientsToGroceryProductsNodeSettings();

    /**
     * Scroll pane that wraps the JSON editor; load and save reach the text through getTextArea.
     */
    private RTextScrollPane body;

    /**
     * Holds exactly the entries of the settings' MAPPERS array. Saving stores the chosen mapper's
     * identifier, and loading selects the mapper that matches the stored one.
     */
    private JComboBox<ResponseMapper> resultFormat;

    MapIngredientsToGroceryProductsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label at x=0, an empty JLabel spacer at
     * x=1, and the widget at x=2. Only the widget has weightx 1, so it takes all extra width.
     * gridy goes up by one per row, so the body is row 0 and the result format is row 1.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label = new LabelButton("Body:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        // JSON highlighting and folding only affect editing; the text is stored exactly as typed.
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // A 400x300 preferred size gives the editor room; without it the scroll pane would shrink
        // to the empty text area.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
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
        // A JComboBox built from a non-empty array selects its first item, so a fresh dialog
        // always has a selection.
        resultFormat = new JComboBox<>(MapIngredientsToGroceryProductsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.body(body.getTextArea().getText());
        // The cast relies on a selection existing; the identifier string, not the mapper object,
        // is what gets stored.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format aborts the save with
        // InvalidSettingsException and nothing is written to settings.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.body.getTextArea().setText(this.nodeSettings.body());
        // setSelectedItem matches the combo entries by equals. getResponseMapper throws
        // NoSuchElementException if the stored identifier matches no MAPPERS entry, and that
        // exception leaves this method unchecked.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }
}
